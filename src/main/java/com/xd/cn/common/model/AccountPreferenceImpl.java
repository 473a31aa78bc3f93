/*
 * Persists the access token and the user as JSON strings under two keys of one SP store named
 * TDS_ACCOUNT_PREFERENCE, with Gson converting in both directions. Each getter returns null when
 * nothing was saved, since Gson yields null for a null string.
 */
package com.xd.cn.common.model;

import com.google.gson.Gson;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.utils.SP;

public class AccountPreferenceImpl implements IAccountPreference {

    private static final String TDS_ACCOUNT_PREFERENCE = "TDS_ACCOUNT_PREFERENCE";

    private static final String ACCESS_TOKEN = "TDS_ACCESS_TOKEN";
    private static final String TDS_USER = "TDS_USER";

    private SP mAccountPreference;

    public AccountPreferenceImpl() {
        this.mAccountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
    }

    @Override
    public void clearToken() {
        // Clear is applied to the store as a whole rather than to the ACCESS_TOKEN key, and that
        // store also holds the TDS_USER entry.
        mAccountPreference.clear();
    }

    @Override
    public void saveAccessToken(XDAccessToken accessToken) {
        Gson gson = new Gson();
        String json = gson.toJson(accessToken);
        mAccountPreference.putString(ACCESS_TOKEN, json);
    }

    @Override
    public XDAccessToken getAccessToken() {
        String json = mAccountPreference.getString(ACCESS_TOKEN,null);
        Gson gson = new Gson();
        return gson.fromJson(json,XDAccessToken.class);
    }


    @Override
    public void saveXDUser(XDUser user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        mAccountPreference.putString(TDS_USER, json);

    }

    @Override
    public XDUser getXDUser() {

        Gson gson = new Gson();
        return gson.fromJson(mAccountPreference.getString(TDS_USER, null), XDUser.class);
    }
}
