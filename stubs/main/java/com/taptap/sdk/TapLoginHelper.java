// Stand-in for TapTap sign-in: startTapLogin answers the registered callback on the main thread with a new random token and
// profile, or with a cancel or an error once a test asked for it; logout clears them.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class TapLoginHelper {
    private static final String TAG = "TapLoginHelper";

    private static TapLoginResultCallback loginCallback;
    private static AccessToken currentAccessToken;
    private static Profile currentProfile;
    private static boolean nextCancel;
    private static String nextError;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static class Profile {
        private final String openid;
        private final String unionid;
        private final String name;

        Profile(String openid, String unionid, String name) {
            this.openid = openid;
            this.unionid = unionid;
            this.name = name;
        }

        public String getOpenid() {
            return openid;
        }

        public String getUnionid() {
            return unionid;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Only logs here: the clientId is neither kept nor checked, whereas the TapTap SDK sets up
     * sign-in for that client.
     */
    public static void init(Context context, String clientId) {
        Log.i(TAG, "init " + clientId);
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    /**
     * Opens no TapTap authorization page and uses the activity and permissions only for the log
     * line; the answer comes on a later main-loop turn with no user step.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        Log.i(TAG, "startTapLogin " + Arrays.toString(permissions));
        final boolean cancel = nextCancel;
        final String error = nextError;
        nextCancel = false;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    loginCallback.onLoginCancel();
                } else if (error != null) {
                    loginCallback.onLoginError(new AccountGlobalError(error));
                } else {
                    AccessToken token = new AccessToken();
                    token.kid = randomId();
                    token.mac_key = randomId();
                    currentAccessToken = token;
                    currentProfile = new Profile(randomId(), randomId(), "TapTap Player");
                    loginCallback.onLoginSuccess(token);
                }
            }
        });
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void logout() {
        currentAccessToken = null;
        currentProfile = null;
    }

    /** Test control: the next startTapLogin answers onLoginCancel. */
    public static void answerNextWithCancel() {
        nextCancel = true;
    }

    /** Test control: the next startTapLogin answers onLoginError with this message. */
    public static void answerNextWithError(String message) {
        nextError = message;
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
