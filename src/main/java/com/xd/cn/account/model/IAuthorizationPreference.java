/*
 * Storage of third-party tokens by login type, with a current type and three scopes of clearing.
 */
package com.xd.cn.account.model;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;

public interface IAuthorizationPreference {
    void saveToken(LoginEntryType loginEntryType, SignInToken signInToken);

    SignInToken getToken(int loginType);

    SignInToken getCurrentThirdToken();

    void clearToken(LoginEntryType loginEntryType);

    void clearCurrentThirdToken();

    void clearToken();
}
