// Stand-in for TapTap's bootstrap: logs the config it is given.
package com.tapsdk.bootstrap;

import android.app.Activity;
import android.util.Log;

import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    public static void init(Activity activity, TapConfig tapConfig) {
        Log.i("TapBootstrap", "init " + tapConfig.clientId + " " + tapConfig.clientToken + " " + tapConfig.serverUrl);
    }
}
