/*
 * Exposes a single instance that creates authorization tasks for an activity or a fragment, and
 * forwards third-party token storage to an AuthorizationPreferenceImpl. init() has to run before
 * any token method, since mPreference is only assigned there. The with() methods do not depend on
 * it.
 */
package com.xd.cn.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.cn.account.base.AuthorizationTask;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.model.AuthorizationPreferenceImpl;
import com.xd.cn.account.model.IAuthorizationPreference;

public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference {
    INSTANCE;

    private IAuthorizationPreference mPreference;

    public void init() {
        mPreference = new AuthorizationPreferenceImpl();
    }

    /**
     * Each call creates a new task bound to the given activity.
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }

    @Override
    public void saveToken(LoginEntryType loginEntryType, SignInToken signInToken) {
        mPreference.saveToken(loginEntryType, signInToken);
    }

    @Override
    public SignInToken getToken(int loginType) {
        return mPreference.getToken(loginType);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return mPreference.getCurrentThirdToken();
    }

    @Override
    public void clearToken(LoginEntryType loginEntryType) {
        mPreference.clearToken(loginEntryType);
    }

    @Override
    public void clearCurrentThirdToken() {
        mPreference.clearCurrentThirdToken();
    }

    @Override
    public void clearToken() {
        mPreference.clearToken();
    }
}
