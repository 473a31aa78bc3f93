/*
 * Static facade over the object returned by AbsAccountLib.getInstance(). Every method forwards its
 * arguments unchanged to the instance method of the same name. It holds no state, so results and
 * call-order rules come from that instance.
 */
package com.xd.cn.account;

import android.app.Activity;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;

public class XDAccount {
    public static void init(Activity activity) {
        AbsAccountLib.getInstance().init(activity);
    }

    public static void login(Callback<XDUser> callback) {
        AbsAccountLib.getInstance().login(callback);
    }

    /**
     * The policy variants take no callback, unlike login and loginByType. Any result from these
     * calls is not returned through this facade.
     */
    public static void loginWithPolicy() {
        AbsAccountLib.getInstance().loginWithPolicy();
    }

    public static void loginByType(LoginEntryType type,
                                   Callback<XDUser> callback) {
        AbsAccountLib.getInstance().loginByType(type, callback);
    }

    public static void loginWithPolicyByType(LoginEntryType type) {
        AbsAccountLib.getInstance().loginWithPolicyByType(type);
    }

    public static void logout() {
        AbsAccountLib.getInstance().logout();
    }

    public static void openUserCenter() {
        AbsAccountLib.getInstance().openUserCenter();
    }

    public static void getUser(Callback<XDUser> callback) {
        AbsAccountLib.getInstance().getUser(callback);
    }
}
