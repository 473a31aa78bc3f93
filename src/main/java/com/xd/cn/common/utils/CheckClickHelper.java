package com.xd.cn.common.utils;

public class CheckClickHelper {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
