/*
 * Drives sign-in from a chosen login entry to a stored user. login() checks the network, an
 * in-progress flag and double clicks, then asks the authorization component for a third-party
 * token. On success, processLoginByToken exchanges that token for an XDUser, syncTDSServer fetches
 * a session token, and syncWithSessionToken makes the TDS user current and saves the XDUser. Every
 * outcome ends in mCallback, whose wrapper resets loginStatus to completed before forwarding, so
 * the presenter accepts a new login afterwards. attachView supplies the view that
 * filterLoginEntries and a successful sync use.
 */
package com.xd.cn.account.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.tds.tapdb.sdk.TapDB;
import com.xd.cn.account.base.AccountContract;
import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.CheckClickHelper;
import com.xd.cn.common.utils.NetworkStatusHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.widget.TDSToastManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {

    private AccountContract.AccountSignInView mView;
    private Activity mActivity;

    /**
     * Set to processing when authorization starts, and back to completed by the mCallback wrapper
     * or by resetLoginStatus(). While it is processing, login() ignores new requests.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(LOGIN_COMPLETED);
    private static final int LOGIN_PROCESSING = 1;
    private static final int LOGIN_COMPLETED = 0;
    /**
     * When set, this is always a wrapper built in this class rather than the caller's callback, so
     * every reported result clears the processing flag before the caller sees it.
     */
    private CallbackStub<XDUser> mCallback;

    /**
     * Leaves mCallback null. setLoginCallback has to be called before any login result is
     * delivered, because the result paths call mCallback directly.
     */
    public AccountSignInPresenterImpl(Activity activity) {
        this.mActivity = activity;
    }

    public AccountSignInPresenterImpl(Activity activity, final CallbackStub<XDUser> callback) {
        this.mActivity = activity;
        mCallback = new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError xdError) {
                resetLoginStatus(LOGIN_COMPLETED);
                callback.onCallback(xdUser, xdError);
            }
        };
    }

    public void setLoginCallback(final CallbackStub<XDUser> callback) {
        mCallback = new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError xdError) {
                resetLoginStatus(LOGIN_COMPLETED);
                callback.onCallback(xdUser, xdError);
            }
        };
    }

    @Override
    public void resetLoginStatus() {
        resetLoginStatus(LOGIN_COMPLETED);
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        this.mView = view;
    }

    @Override
    public void unAttachView() {
        // A sync that finishes after this skips dismissSignIn, because that step checks mView for
        // null.
        mView = null;
        mActivity = null;
    }

    @Override
    public void filterLoginEntries(String... loginTypes) {
        List<String> entries = new ArrayList<>();

        // 去除Apple登录入口
        for (String loginType : loginTypes) {
            // An input equal to the Apple entry's name in any letter case is dropped, and the rest
            // keep their order. For example, three inputs that include one Apple entry give two
            // entries.
            if(!LoginEntryType.APPLE.getName().equalsIgnoreCase(loginType.toLowerCase())) {
                entries.add(loginType);
            }
        }

        mView.showSignIn(entries.toArray(new String[]{}));
    }

    /**
     * 用户选择登录方式
     *
     * @param loginType
     */
    @Override
    public void login(final LoginEntryType loginType) {
        // 添加网络状态判断
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity,"tds_network_error_login"));
            return;
        }

        // 添加防止重复登录拦截器
        if (loginStatus.get() == LOGIN_PROCESSING) {
            return;
        }

        // Guards against repeated taps even when no login is in progress.
        if (CheckClickHelper.isFastDoubleClick()) {
            return;
        }

        TDSXDGAuthorizationComponent.INSTANCE.with(mActivity).signIn(loginType, new AuthorizationSaveThirdTokenStub() {

            @Override
            public void signInStart() {
                TDSToastManager.instance().showLoading(mActivity);

                // From here until mCallback fires, further login() calls return early.
                resetLoginStatus(LOGIN_PROCESSING);
            }

            @Override
            public void signInSuccess(LoginEntryType loginEntryType, SignInToken token) {
                super.signInSuccess(loginEntryType, token);
                TDSLogger.i("Authorization Success," + loginEntryType.getName() + " Start to SignIn TDS Account");
                // 使用第三方凭证到游戏服务器取得TDS相关凭证
                processLoginByToken(token);
            }

            @Override
            public void signInFailed(LoginEntryType loginEntryType, String message) {
                super.signInFailed(loginEntryType, message);
                TDSLogger.i("Login failed:" + loginType.getName());
                // 授权失败
                TDSToastManager.instance().showShortMessage(mActivity,
                        Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ?
                                "tds_authorization_failed" : "tds_network_error_login"));

                // The error code is the entry's type. Going through the wrapper also clears the
                // processing flag.
                mCallback.onCallback(null, new XDError(loginEntryType.getType(), message));
            }

            @Override
            public void signInCancel(LoginEntryType loginEntryType) {
                super.signInCancel(loginEntryType);

                // 授权取消
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_authorization_cancel"));
                TDSLogger.i("Login signInCancel:" + loginType.getName());
                // Cancellation is reported as an error with a null user, using the same localized
                // cancel text as the toast.
                mCallback.onCallback(null, new XDError(loginEntryType.getType(), Res.getStringValue(mActivity, "tds_authorization_cancel")));

            }

        });
    }

    /**
     * 使用第三方凭据登录
     *
     * @param token
     */
    private void processLoginByToken(final SignInToken token) {
        // 在TDS Server中获取XDUser、 XDAccessToken
        TDSGlobalAccountComponent.INSTANCE.processSignIn(token, new CallbackStub<XDUser>() {

            @Override
            public void onCallback(XDUser xdUser, XDError xdError) {
                if (xdUser != null) {
                    TDSLogger.i("SignIn TDS Account success!");

                    // The login type comes from the third-party token rather than the server
                    // response, and its name is looked up from that numeric value.
                    xdUser.setLoginTypeValue(token.getLoginType());
                    xdUser.setLoginType(LoginEntriesHelper.getLoginEntryTypeByType(xdUser.getLoginTypeValue()).getName());

                    // 本地化XDUser数据，并通知客户端使用者
                    syncTDSServer(xdUser);

                } else {
                    TDSLogger.i("SignIn TDS Account failed code:[" + xdError.getCode() + "] message:[" + xdError.getMessage() + "]");
                    // A 401 (unauthorized) response clears the stored token before the error is
                    // passed to the caller.
                    if (xdError.getCode() == 401) {
                        GlobalUserStore.INSTANCE.clearToken();
                    }
                    mCallback.onCallback(null, xdError);
                }
            }
        });
    }

    /**
     * 验证Tap登录凭证
     */
    private void syncTDSServer(final XDUser xdUser) {
        // Requests the session token on an IO thread and delivers the result on the main thread,
        // where the next step shows toasts and dismisses the view.
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<TapSessionToken>(new Callback<TapSessionToken>() {
                    @Override
                    public void onCallback(TapSessionToken result, XDError error) {
                        TDSLogger.i("connect TDSServer successful : " + (error == null));
                        syncWithSessionToken(result, error, xdUser);
                    }
                }));
    }

    private void syncWithSessionToken(TapSessionToken sessionToken, XDError sessionTokenError, final XDUser xdgUser) {
        // A session-token error is passed on to the caller unchanged, with a null user.
        if (sessionTokenError != null) {
            // 同步服务端生成的sessionTokenError
            mCallback.onCallback(null, sessionTokenError);
            return;
        }

        // A missing token, or one with an empty string, is reported as error 9999 in the else
        // branch.
        if (sessionToken != null && !TextUtils.isEmpty(sessionToken.sessionToken)) {
            try {
                // 使用sessionToken同步TDSUser
                TDSUser.becomeWithSessionTokenInBackground(sessionToken.sessionToken).subscribe(new Observer<TDSUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TDSUser user) {
                        TDSLogger.d("sync TDSUser success");
                        // The synced TDS user is made current before the XDUser is saved, so both
                        // stores describe the same account when the caller is notified.
                        TDSUser.changeCurrentUser(user, true);
                        GlobalUserStore.INSTANCE.saveXDUser(xdgUser);

                        // 通知客户端使用者当前XDUser，并且在视图层dismiss Dialog
                        mCallback.onCallback(xdgUser, null);
                        if (mView != null) {
                            mView.dismissSignIn();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.e("sync TDSUser failed: " + e.getMessage());

                        // Records the failure reason as a TapDB event. A JSON error only skips the
                        // event and does not stop the error report below.
                        try {
                            JSONObject object = new JSONObject();
                            object.put("reason", e.getMessage());
                            TapDB.trackEvent("TDSAccountSynFailed", object);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }

                        // Clears the access token that processSignIn stored earlier, so a
                        // half-finished login is not left behind.
                        GlobalUserStore.INSTANCE.clearToken();
                        TDSToastManager.instance().showShortMessage(mActivity, e.getMessage());
                        // Error 1028 is used both for this asynchronous failure and for the
                        // synchronous one in the catch below.
                        mCallback.onCallback(null, new XDError(1028, e.getMessage()));

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } catch (Throwable e) {

                TDSLogger.e(e.getMessage());
                // A synchronous failure while starting the sync is reported like a failed sync.
                GlobalUserStore.INSTANCE.clearToken();
                mCallback.onCallback(null, new XDError(1028, e.getMessage()));

            }

        } else {
            mCallback.onCallback(null, new XDError(9999, "fetch tap session token error"));
        }
    }

    /**
     * Accepts either state. login() only compares the value against LOGIN_PROCESSING.
     */
    public void resetLoginStatus(int loginStatus) {
        this.loginStatus.set(loginStatus);
    }
}
