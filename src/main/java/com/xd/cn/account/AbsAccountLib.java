/*
 * Abstract account API for the game: init with the host activity, then sign-in with or without a
 * chosen entry type, logout, user centre and user lookup; getInstance hands out whatever
 * XDAccountCore.getInstance returns.
 */
package com.xd.cn.account;

import android.app.Activity;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;

public abstract class AbsAccountLib {

    public static AbsAccountLib getInstance() {
        return XDAccountCore.getInstance();
    }

    public abstract void init(Activity activity);

    public abstract void login(Callback<XDUser> callback);

    public abstract void loginWithPolicy();

    public abstract void loginByType(LoginEntryType type, Callback<XDUser> callback);

    public abstract void loginWithPolicyByType(LoginEntryType type);

    public abstract void logout();

    public abstract void openUserCenter();

    public abstract void getUser(Callback<XDUser> callback);
}
