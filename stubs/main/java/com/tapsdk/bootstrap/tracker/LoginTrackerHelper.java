// Stand-in for TapTap's sign-in analytics: logs each call with its values.
package com.tapsdk.bootstrap.tracker;

import android.util.Log;

public class LoginTrackerHelper {
    private static final String TAG = "LoginTrackerHelper";

    public static void authorizationStart() {
        Log.i(TAG, "authorizationStart");
    }

    public static void authorizationSuccess() {
        Log.i(TAG, "authorizationSuccess");
    }

    public static void authorizationCancel() {
        Log.i(TAG, "authorizationCancel");
    }

    public static void authorizationFail(String message) {
        Log.i(TAG, "authorizationFail " + message);
    }
}
