// Stand-in for the engine's side of SDKAdaptor's JNI callbacks: a Robolectric shadow (listed as shadows= in
// robolectric.properties) whose native*Result methods log and keep what the engine received.
package com.sdk;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(SDKAdaptor.class)
public class ShadowSDKAdaptor extends ShadowActivity {
    private static final String TAG = "ShadowSDKAdaptor";

    /** What the engine received, in order, e.g. "nativeLoginResult(0, 123$Name)". */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static void receive(String call) {
        Log.i(TAG, call);
        received.add(call);
    }

    @Implementation
    public void nativeInitResult(int code) {
        receive("nativeInitResult(" + code + ")");
    }

    @Implementation
    public void nativeExitResult(int code) {
        receive("nativeExitResult(" + code + ")");
    }

    @Implementation
    public void nativeLoginResult(int code, String info) {
        receive("nativeLoginResult(" + code + ", " + info + ")");
    }

    @Implementation
    public void nativeLogoutResult(int code) {
        receive("nativeLogoutResult(" + code + ")");
    }
}
