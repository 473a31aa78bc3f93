// Stand-in for the anti-addiction service's callback type (its own shape): a code and extra values.
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
