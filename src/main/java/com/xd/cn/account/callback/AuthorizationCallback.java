/*
 * Result of one third-party sign-in, reported with its entry type: a token on success, nothing on
 * cancel, a message on failure.
 */
package com.xd.cn.account.callback;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;

public interface AuthorizationCallback {
    void signInSuccess(LoginEntryType loginEntryType, SignInToken token);

    void signInCancel(LoginEntryType loginEntryType);

    void signInFailed(LoginEntryType loginEntryType, String message);
}
