/*
 * Routes numeric event codes from the account module to the XDCallback held by XDSDK; with no
 * callback set, the event is only logged.
 */
package com.xd.cn.common;

import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.utils.TDSLogger;

/**
 * Hands the account module's event codes to the XDCallback.
 */
public class XDCore {
    public static void sendCallbackMessage(int code, String msg) {
        XDCallback callback = XDSDK.getCallback();
        if (callback == null) {
            TDSLogger.w("no callback for " + code + " " + msg);
            return;
        }
        switch (code) {
            case 10011:
                callback.onLoginFailed(msg);
                break;
            case 10014:
                callback.onSwitchAccount();
                break;
            case 36865:
                callback.onLogoutSucceed();
                break;
            // Both codes reach the same method with the code passed on; AccountSafeFragment sends
            // 4097 after a bind and 4098 after an unbind, with the entry name as message.
            case 4097:
            case 4098:
                callback.onUserStatusChanged(code, msg);
                break;
            default:
                // Codes outside the list are logged and dropped.
                TDSLogger.w("unknown callback code " + code + " " + msg);
                break;
        }
    }
}
