/*
 * Runs the TapTap login through the TapTap SDK for a fragment's activity and turns its outcome
 * into the shared authorization callback. login() registers a result listener first, then takes
 * the permissions from the server config or falls back to public_profile, then starts the TapTap
 * login and records a start event. Each result is logged and tracked, then forwarded as a success
 * carrying the key id and MAC key, as a cancel, or as a failure with the SDK's message.
 */
package com.xd.cn.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.xd.cn.account.base.AbstractSignInTask;
import com.xd.cn.account.callback.AuthorizationCallback;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.utils.TDSLogger;

import java.util.List;

public class TapTapSignInImpl extends AbstractSignInTask {
    public TapTapSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        // 授权前准备
        if (mFragment != null && mFragment.getActivity() != null) {
            // Registered before the login starts, so the listener is in place when the SDK reports
            // back.
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    // 通过accessToken返回三方认证token信息
                    TDSLogger.i("TDSUser login success");
                    // Tracking errors are caught and logged, so they do not stop the result from
                    // reaching mCallback.
                    try {
                        LoginTrackerHelper.authorizationSuccess();
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }

                    // A null mCallback drops the result without reporting it.
                    if (mCallback != null) {
                        // The token carries the TapTap type, followed by the access token's kid
                        // and mac_key as its two values.
                        mCallback.signInSuccess(LoginEntryType.TAP_TAP, new SignInToken(LoginEntryType.TAP_TAP.getType(), accessToken.kid, accessToken.mac_key));
                    }
                }

                @Override
                public void onLoginCancel() {
                    TDSLogger.w("login taptap cancelled");
                    try {
                        LoginTrackerHelper.authorizationCancel();
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }
                    if (mCallback != null) {
                        mCallback.signInCancel(LoginEntryType.TAP_TAP);
                    }
                }

                @Override
                public void onLoginError(AccountGlobalError accountGlobalError) {
                    TDSLogger.e("login taptap failed by reason: " + accountGlobalError.getMessage());
                    try {
                        LoginTrackerHelper.authorizationFail(accountGlobalError.getMessage());
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }
                    if (mCallback != null) {
                        mCallback.signInFailed(LoginEntryType.TAP_TAP, accountGlobalError.getMessage());
                    }
                }
            });
            // 判断游戏是否要自定义权限
            List<String> permissions = null;

            ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();
            if (serverConfig != null) {
                permissions = serverConfig.tapLoginPermissions;
            }

            String[] loginPermissions;
            // An empty or missing permission list from the server config falls back to
            // public_profile. For example, a config list of two scopes is passed as a two-element
            // array instead.
            if (permissions != null && permissions.size() > 0) {
                loginPermissions = permissions.toArray(new String[permissions.size()]);
            } else {
                loginPermissions = new String[]{"public_profile"};
            }
            TapLoginHelper.startTapLogin(mFragment.getActivity(), loginPermissions);
            // The start event is tracked after the login is launched, and a tracking failure is
            // only logged.
            try {
                LoginTrackerHelper.authorizationStart();
            } catch (Throwable e) {
                TDSLogger.e(e.getMessage());
            }

        }

    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
