/*
 * Base for sign-in tasks that keeps the hosting fragment and the result callback; login does
 * nothing unless overridden, onActivityResult is left to subclasses, and release drops the
 * callback so later results reach no one.
 */
package com.xd.cn.account.base;

import android.app.Fragment;

import com.xd.cn.account.callback.AuthorizationCallback;

public abstract class AbstractSignInTask implements ISignInTask {
    protected Fragment mFragment;
    protected AuthorizationCallback mCallback;

    protected AbstractSignInTask(Fragment fragment, AuthorizationCallback callback) {
        this.mFragment = fragment;
        this.mCallback = callback;
    }

    @Override
    public void login() {
    }

    @Override
    public void release() {
        mCallback = null;
    }
}
