// Stand-in for TapDB analytics: logs each call with its values.
package com.tds.tapdb.sdk;

import android.util.Log;

import org.json.JSONObject;

public class TapDB {
    private static final String TAG = "TapDB";

    public static void setUser(String userId) {
        Log.i(TAG, "setUser " + userId);
    }

    public static void setServer(String server) {
        Log.i(TAG, "setServer " + server);
    }

    public static void setLevel(int level) {
        Log.i(TAG, "setLevel " + level);
    }

    /**
     * Only logged; the TapDB SDK reports charges to its analytics service.
     */
    public static void onCharge(String orderId, String productId, long amount, String currency, String payment) {
        Log.i(TAG, "onCharge " + orderId + " " + productId + " " + amount + " " + currency + " " + payment);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        Log.i(TAG, "trackEvent " + eventName + " " + properties);
    }
}
