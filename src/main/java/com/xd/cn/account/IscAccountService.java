/*
 * Exposes account operations as static methods registered as an inter-service named "XDAccount",
 * with each method published under its own method name. Six of the eight methods only forward to
 * XDAccount. logoutWithoutNotify and startUpAntiAddiction instead work directly on the user and
 * token holders and the anti-addiction kit.
 */
package com.xd.cn.account;

import android.app.Activity;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.TDSLogger;

@IscService("XDAccount")
public class IscAccountService {

    @IscMethod("init")
    public static void init(Activity activity) {
        XDAccount.init(activity);
    }

    @IscMethod("login")
    public static void login(Callback<XDUser> callback) {
        // 登录入口
        XDAccount.login(callback);
    }

    @IscMethod("loginByType")
    public static void loginByType(LoginEntryType type,
                                   Callback<XDUser> callback) {
        // 根据登录类型，指定登录
        XDAccount.loginByType(type, callback);
    }

    @IscMethod("logout")
    public static void logout() {
        // 退出登录
        XDAccount.logout();
    }

    /**
     * Unlike logout, this does not call XDAccount.logout. It clears the tokens held by
     * GlobalUserStore and the authorization component first, then signs out of TDSUser and leaves
     * the anti-addiction session.
     */
    @IscMethod("logoutWithoutNotify")
    public static void logoutWithoutNotify() {
        // 退出登录
        GlobalUserStore.INSTANCE.clearToken();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        // Each external call has its own try block catching Throwable, so a failure in
        // TDSUser.logOut still lets leaveGame run. A failure is only logged by its message and
        // never rethrown to the caller.
        try {
            TDSUser.logOut();
        } catch (Throwable e) {
            TDSLogger.e(e.getMessage());
        }

        try {
            AntiAddictionUIKit.leaveGame();
        } catch (Throwable e) {
            TDSLogger.e(e.getMessage());
        }
    }

    @IscMethod("startUpAntiAddiction")
    public static void startUpAntiAddiction(Activity activity) {
        // 刷新账号防沉迷
        XDUser user = GlobalUserStore.INSTANCE.getXDUser();
        // Only a TapTap login switches isInit to true and passes the current TapTap access token
        // as JSON. Every other login type reaches startup with false and an empty token.
        boolean isInit = false;
        String currentToken = "";
        if (user.getLoginTypeValue() == LoginEntryType.TAP_TAP.getType()) {
            isInit = true;
            currentToken = TapLoginHelper.getCurrentAccessToken().toJsonString();
        }
        AntiAddictionUIKit.startup(activity,
                isInit,
                user.getId(),
                currentToken);
    }

    @IscMethod("openUserCenter")
    public static void openUserCenter() {
        // 打开用户中心
        XDAccount.openUserCenter();
    }

    @IscMethod("getUser")
    public static void getUser(Callback<XDUser> callback) {
        XDAccount.getUser(callback);
    }
}
