/*
 * Completes a guest login at once, with no external step. login() reports success with a token
 * built from the guest type, a device identifier from GUIDHelper and an empty second value.
 * release() clears the callback, so login() must not run after it.
 */
package com.xd.cn.account.impl;

import android.content.Intent;

import com.xd.cn.account.base.ISignInTask;
import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.common.utils.GUIDHelper;

public class GuestSignInImpl implements ISignInTask {
    private AuthorizationSaveThirdTokenStub mCallback;

    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        this.mCallback = callback;
    }

    @Override
    public void login() {
        mCallback.signInSuccess(LoginEntryType.GUEST, new SignInToken(LoginEntryType.GUEST.getType(), GUIDHelper.INSTANCE.getUID(), ""));
    }

    @Override
    public void release() {
        mCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
