/*
 * Receives the result of each SDK step: init, login, logout, protocol agreement, account switch,
 * real-name interruption, and user status changes with a code.
 */
package com.xd.cn.common.base;

import com.xd.cn.common.bean.XDUser;

public interface XDCallback {
    void onInitSuccess();

    void onInitFailed(String msg);

    void onLoginSuccess(XDUser user);

    void onLoginFailed(String msg);

    void onLoginCanceled();

    void onLogoutSucceed();

    void onProtocolAgreed();

    void onSwitchAccount();

    void onInterruptRealName();

    void onUserStatusChanged(int code, String msg);
}
