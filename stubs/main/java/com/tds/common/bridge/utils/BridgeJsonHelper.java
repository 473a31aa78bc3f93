// Stand-in for TapTap's bridge JSON helper: an object as JSON through Gson.
package com.tds.common.bridge.utils;

import com.google.gson.Gson;

public class BridgeJsonHelper {
    public static String object2JsonString(Object object) {
        return new Gson().toJson(object);
    }
}
