/*
 * Persistence contract with save and get pairs for the access token and the XDUser, plus
 * clearToken.
 */
package com.xd.cn.common.model;

import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;

public interface IAccountPreference {
    void clearToken();

    void saveAccessToken(XDAccessToken token);

    XDAccessToken getAccessToken();

    void saveXDUser(XDUser user);

    XDUser getXDUser();
}
