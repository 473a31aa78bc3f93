// Stand-in for TapTap's bootstrap: keeps the config it is given.
package com.tapsdk.bootstrap;

import android.app.Activity;
import android.util.Log;

import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    private static TapConfig config;

    public static void init(Activity activity, TapConfig tapConfig) {
        Log.i("TapBootstrap", "init " + tapConfig.clientId + " " + tapConfig.serverUrl);
        config = tapConfig;
    }

    public static TapConfig getConfig() {
        return config;
    }
}
