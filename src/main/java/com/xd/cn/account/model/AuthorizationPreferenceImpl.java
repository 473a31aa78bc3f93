/*
 * Stores each token under a key made of THIRD_TOKEN plus the type number and records that type as
 * current, so reading the current token is a two-step lookup; clearing can drop one type, the
 * current one, or the whole preference file.
 */
package com.xd.cn.account.model;

import com.google.gson.Gson;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.common.utils.SP;

/**
 * Third-party tokens as Gson JSON, one key per login type, plus the type of the last saved one.
 */
public class AuthorizationPreferenceImpl implements IAuthorizationPreference {

    private static final String TDS_AUTHORIZATION_PREFERENCE = "TDS_AUTHORIZATION_PREFERENCE";
    private static final String THIRD_TOKEN = "TDS_THIRD_TOKEN_";
    private static final String CURRENT_THIRD_TYPE = "TDS_CURRENT_THIRD_TYPE";

    private SP mPreference;

    public AuthorizationPreferenceImpl() {
        mPreference = SP.getSP(TDS_AUTHORIZATION_PREFERENCE);
    }

    @Override
    public void saveToken(LoginEntryType loginEntryType, SignInToken signInToken) {
        // For GUEST the token goes under "TDS_THIRD_TOKEN_2" and the current type becomes 2;
        // saving again for the same type overwrites it.
        mPreference.putString(THIRD_TOKEN + loginEntryType.getType(), new Gson().toJson(signInToken));
        mPreference.putInt(CURRENT_THIRD_TYPE, loginEntryType.getType());
    }

    @Override
    public SignInToken getToken(int loginType) {
        // A missing key gives the null default, and Gson's fromJson returns null for a null
        // string, so absent tokens come back as null.
        return new Gson().fromJson(mPreference.getString(THIRD_TOKEN + loginType, null), SignInToken.class);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        // With no saved type the lookup uses -1, the key "TDS_THIRD_TOKEN_-1", which saveToken
        // only writes for DEFAULT.
        return getToken(mPreference.getInt(CURRENT_THIRD_TYPE, LoginEntryType.DEFAULT.getType()));
    }

    @Override
    public void clearToken(LoginEntryType loginEntryType) {
        // A null value removes the key.
        mPreference.putString(THIRD_TOKEN + loginEntryType.getType(), null);
    }

    @Override
    public void clearCurrentThirdToken() {
        mPreference.putString(THIRD_TOKEN + mPreference.getInt(CURRENT_THIRD_TYPE, LoginEntryType.DEFAULT.getType()), null);
        // Resetting to DEFAULT makes getCurrentThirdToken read the -1 key afterwards; clearToken
        // by type, by contrast, leaves the current type as it was.
        mPreference.putInt(CURRENT_THIRD_TYPE, LoginEntryType.DEFAULT.getType());
    }

    @Override
    public void clearToken() {
        // Clears every key of this preference file, the current type included.
        mPreference.clear();
    }
}
