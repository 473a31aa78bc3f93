// Stand-in for TapTap's engine bridge callback: receives a JSON result.
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
