/*
 * An enum singleton that fronts account storage. init must run first to create the
 * AccountPreferenceImpl backend, and after that every token and user call is delegated to it.
 */
package com.xd.cn.common.global;

import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.model.AccountPreferenceImpl;
import com.xd.cn.common.model.IAccountPreference;

public enum GlobalUserStore implements IAccountPreference {
    INSTANCE;

    private boolean initialized = false;
    private IAccountPreference mAccountPreference;

    /**
     * Calling init again replaces the backend with a fresh instance.
     */
    public void init() {
        mAccountPreference = new AccountPreferenceImpl();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Each delegated method calls this first, so using the store before init throws
     * IllegalArgumentException instead of failing on a null backend.
     */
    private void checkInit() {
        if (!initialized) {
            throw new IllegalArgumentException("GlobalUserStore must be init!");
        }
    }


    @Override
    public void saveAccessToken(XDAccessToken token) {
        checkInit();
        mAccountPreference.saveAccessToken(token);
    }

    @Override
    public XDAccessToken getAccessToken() {
        checkInit();
        return mAccountPreference.getAccessToken();
    }

    @Override
    public void saveXDUser(XDUser user) {
        checkInit();
        mAccountPreference.saveXDUser(user);
    }

    @Override
    public XDUser getXDUser() {
        checkInit();
        return mAccountPreference.getXDUser();
    }

    @Override
    public void clearToken() {
        checkInit();
        mAccountPreference.clearToken();
    }
}
