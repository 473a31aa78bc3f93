// Stand-in for the anti-addiction service: startup answers the callback at once with PASSED (or REAL_NAME_LEFT once a test
// asked for it); logs each call with its values.
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class AntiAddictionUIKit {
    private static final String TAG = "AntiAddictionUIKit";
    public static final int PASSED = 500;
    public static final int REAL_NAME_LEFT = 9002;
    private static final int PASSED_AGE_RANGE = 18;

    private static AntiAddictionUICallback callback;
    private static boolean nextRealNameLeft;
    private static int ageRange = -1;

    public static void init(Activity activity, String clientId, AntiAddictionUICallback uiCallback) {
        Log.i(TAG, "init " + clientId);
        callback = uiCallback;
    }

    public static void startup(Activity activity, boolean isTapLogin, String userId, String tapAccessTokenJson) {
        Log.i(TAG, "startup " + isTapLogin + " " + userId + " " + tapAccessTokenJson);
        int code = PASSED;
        if (nextRealNameLeft) {
            nextRealNameLeft = false;
            code = REAL_NAME_LEFT;
        } else {
            ageRange = PASSED_AGE_RANGE;
        }
        if (callback != null) {
            callback.onCallback(code, new HashMap<String, Object>());
        }
    }

    public static void enterGame() {
        Log.i(TAG, "enterGame");
    }

    public static void leaveGame() {
        Log.i(TAG, "leaveGame");
    }

    public static int getAgeRange() {
        return ageRange;
    }

    /** Test control: the next startup answers REAL_NAME_LEFT instead of PASSED. */
    public static void answerNextWithRealNameLeft() {
        nextRealNameLeft = true;
    }
}
