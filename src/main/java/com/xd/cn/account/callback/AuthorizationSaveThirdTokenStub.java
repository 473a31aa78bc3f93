/*
 * Callback base whose success stores the token through TDSXDGAuthorizationComponent and whose
 * start, cancel and failure do nothing; AuthorizationTask calls signInStart before running the
 * task.
 */
package com.xd.cn.account.callback;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;

/**
 * Keeps the third-party token of a successful authorization in TDSXDGAuthorizationComponent.
 */
public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {

    public void signInStart() {
    }

    @Override
    public void signInSuccess(LoginEntryType loginEntryType, SignInToken token) {
        // A subclass that overrides this without calling super skips the save, as
        // AccountSafeFragment's bind does.
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(loginEntryType, token);
    }

    @Override
    public void signInCancel(LoginEntryType loginEntryType) {
    }

    @Override
    public void signInFailed(LoginEntryType loginEntryType, String message) {
    }
}
