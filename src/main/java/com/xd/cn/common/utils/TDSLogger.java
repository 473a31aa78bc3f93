/*
 * Wraps android.util.Log under the tag "TDSLogger" and prefixes each message with "[TDSLogger]"; d
 * logs only when DEBUG is true, and the other levels always log.
 */
package com.xd.cn.common.utils;

import android.util.Log;

public class TDSLogger {
    private static final String TAG = TDSLogger.class.getSimpleName();
    private static boolean DEBUG = true;

    static boolean isDebug(){
        return DEBUG;
    }

    public static void i(String msg){
        Log.i(TAG, "[" + TAG + "]" + msg);
    }
    
    public static void i(String msg, String tag){
        // For example, tag "net" logs under "TDSLogger-net".
        Log.i(TAG + "-" + tag, "[" + TAG + "]" + msg);
    }

    public static void d(String msg){
        if(isDebug()) {
            Log.d(TAG, "[" + TAG + "]" + msg);
        }
    }

    public static void e(String msg){
        Log.e(TAG, "[" + TAG + "]" + msg);
    }

    public static void w(String msg){
        Log.w(TAG, "[" + TAG + "]" + msg);
    }
}
