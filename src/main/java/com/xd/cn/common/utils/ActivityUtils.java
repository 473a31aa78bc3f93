/*
 * Treats an activity as unusable for UI when it is null, finishing or destroyed.
 */
package com.xd.cn.common.utils;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
