/*
 * Signs users in to the SDK. If an access token is stored it restores that session; otherwise it
 * opens a sign-in dialog. Results go to a caller's Callback, or, in the policy variants, out
 * through XDCore callback messages and then an anti-addiction startup. init must run first: it
 * stores the Activity weakly and creates the presenter and server config that the other methods
 * read. A token restore fetches user info on an io thread, delivers it on the main thread, then
 * makes sure a current TDSUser is authenticated, exchanging a session token if it is not.
 */
package com.xd.cn.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.account.TDSUser;
import rx.Observable;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.taptap.sdk.TapLoginHelper;
import com.tds.tapdb.sdk.TapDB;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.impl.AccountSignInPresenterImpl;
import com.xd.cn.account.impl.TDSGlobalAccountComponent;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.account.ui.AccountSafeFragment;
import com.xd.cn.account.ui.AccountSignInFragment;
import com.xd.cn.common.XDCore;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.net.CheckNetworkManager;
import com.xd.cn.common.utils.NetworkStatusHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.widget.TDSToastManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that is reached only through getInstance; all login state lives in its
 * instance fields.
 */
class XDAccountCore extends AbsAccountLib {

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static XDAccountCore instance;
    /**
     * Set only by init. Every login entry point checks it and fails at once while it is false;
     * logout, openUserCenter and getUser do not check it.
     */
    private boolean initialized = false;
    /**
     * Held weakly so this long-lived singleton does not keep the Activity alive. Every UI call
     * reads get(), which yields null once the Activity has been collected.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Recreated by every init for the Activity passed in. The typed login methods reset it and
     * replace its callback on each call.
     */
    private AccountSignInPresenterImpl mLoginPresenter;
    /**
     * Read from GlobalConfigStore at init time. Its loginEntryList supplies the entries passed to
     * the sign-in dialog, so the dialog methods need init to have run.
     */
    private ServerConfig mServerConfig;

    /**
     * Double-checked creation: the unlocked null test is the fast path, and the second test inside
     * the class lock stops two first callers from each creating an instance.
     */
    public static XDAccountCore getInstance() {
        if (instance == null) {
            synchronized (XDAccountCore.class) {
                if (instance == null) {
                    instance = new XDAccountCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        // The weak reference is replaced only when a different Activity arrives, but the presenter
        // below is rebuilt on every init either way.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }
        mLoginPresenter = new AccountSignInPresenterImpl(activity);
        mServerConfig = GlobalConfigStore.INSTANCE.getServerConfig();
        // Both components are initialised here, before any login path calls getUserInfo,
        // connectTDSServer or clearToken on them.
        TDSGlobalAccountComponent.INSTANCE.init();
        TDSXDGAuthorizationComponent.INSTANCE.init();
        initialized = true;
    }

    @Override
    public void login(final Callback<XDUser> loginCallback) {
        if (!initialized) {
            // The error is delivered synchronously on the calling thread, and loginCallback must
            // not be null.
            loginCallback.onCallback(null, new XDError(9999, "not initialized"));
            return;
        }
        // A null result means no access token is stored, so the code skips the network and opens
        // the dialog.
        Observable<XDUser> observable = getUserInfoWhenAccessTokenValid();
        if (observable != null) {
            // The loading indicator is shown before subscribing, and each result branch below
            // dismisses it.
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            observable.subscribe(new Action1<XDUser>() {
                @Override
                public void call(final XDUser user) {
                    // Valid user info alone is not enough; the TDSUser session must also be
                    // authenticated before success is reported.
                    checkTDSUserAuthenticateStatus(new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean authenticated, XDError error) {
                            if (authenticated) {
                                onLoginSuccess(user, loginCallback);
                            } else {
                                // Every false result from checkTDSUserAuthenticateStatus carries a
                                // non-null XDError, so getMessage has an object to read here.
                                XDCore.sendCallbackMessage(10011, error.getMessage());
                                loginCallback.onCallback(null, error);
                            }
                            // The sign-in dialog is dismissed in both outcomes in case it was
                            // already on screen.
                            tryDismissLoginDialog();
                            TDSToastManager.instance().dismiss();
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Any throwable dismisses the loading indicator and runs a network check. Only
                    // an XDError goes on to clear tokens and reopen the dialog; for other
                    // throwables loginCallback is not called.
                    TDSToastManager.instance().dismiss();
                    CheckNetworkManager.getInstance().checkNetwork();
                    if (throwable instanceof XDError) {
                        XDError error = (XDError) throwable;
                        // Shows the server's message when the network is up and a fixed English
                        // text when it is down; the same text is logged.
                        String message = NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? error.getMessage() : "Network error. Failed to log in";
                        TDSLogger.e(message);
                        XDCore.sendCallbackMessage(36865, "");
                        // Both token stores are cleared so the next login finds no access token
                        // and goes straight to the dialog instead of retrying the same token.
                        GlobalUserStore.INSTANCE.clearToken();
                        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), message);
                        // The dialog receives the original callback, so a manual sign-in can still
                        // complete this request.
                        showLoginDialog(loginCallback);
                    }
                }
            });
        } else {
            showLoginDialog(loginCallback);
        }
    }

    /**
     * Follows the same steps as login but has no caller callback. Failures go out as XDCore
     * messages, and success leads to checkAntiAddictionLimit, so no success toast is shown.
     */
    @Override
    public void loginWithPolicy() {
        if (!initialized) {
            XDCore.sendCallbackMessage(10011, "not initialized");
            return;
        }
        Observable<XDUser> observable = getUserInfoWhenAccessTokenValid();
        if (observable != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            observable.subscribe(new Action1<XDUser>() {
                @Override
                public void call(final XDUser user) {
                    checkTDSUserAuthenticateStatus(new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean authenticated, XDError error) {
                            if (authenticated) {
                                // Success hands off to the anti-addiction startup instead of
                                // onLoginSuccess.
                                checkAntiAddictionLimit(user);
                            } else {
                                XDCore.sendCallbackMessage(10011, error.getMessage());
                            }
                            tryDismissLoginDialog();
                            TDSToastManager.instance().dismiss();
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    TDSToastManager.instance().dismiss();
                    CheckNetworkManager.getInstance().checkNetwork();
                    if (throwable instanceof XDError) {
                        XDError error = (XDError) throwable;
                        String message = NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? error.getMessage() : "Network error. Failed to log in";
                        TDSLogger.e(message);
                        XDCore.sendCallbackMessage(36865, "");
                        GlobalUserStore.INSTANCE.clearToken();
                        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), message);
                        // After tokens are cleared, the policy dialog is offered so the user can
                        // sign in manually.
                        showLoginDialogWithObeyPolicy();
                    }
                }
            });
        } else {
            showLoginDialogWithObeyPolicy();
        }
    }

    /**
     * The DEFAULT type only tries the stored-token path and never shows the dialog. Any other type
     * goes straight to presenter.login(type), whose result arrives through the callback installed
     * below.
     */
    @Override
    public void loginByType(final LoginEntryType type, final Callback<XDUser> loginCallback) {
        if (!initialized) {
            loginCallback.onCallback(null, new XDError(9999, "not initialize"));
            return;
        }
        // The presenter is reset and its callback replaced on every call, so only the most recent
        // caller receives the presenter's result.
        mLoginPresenter.resetLoginStatus();
        mLoginPresenter.setLoginCallback(new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser data, XDError error) {
                if (error != null) {
                    // Code 1028 always shows the localised network-error string whatever the
                    // connectivity; checkTDSUserAuthenticateStatus uses that code for session-sync
                    // failures. Other errors show the server message only while the network is
                    // available.
                    if (error.getCode() == 1028) {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    } else {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? error.getMessage()
                                        : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    }
                    // On presenter errors only a toast and a network check happen; loginCallback
                    // is not called from this branch.
                    CheckNetworkManager.getInstance().checkNetwork();
                } else {
                    onLoginSuccess(data, loginCallback);
                }
            }
        });
        // DEFAULT means reuse the stored session, with no entry UI.
        if (type == LoginEntryType.DEFAULT) {
            Observable<XDUser> observable = getUserInfoWhenAccessTokenValid();
            if (observable != null) {
                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                observable.subscribe(new Action1<XDUser>() {
                    @Override
                    public void call(final XDUser user) {
                        checkTDSUserAuthenticateStatus(new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean authenticated, XDError error) {
                                if (authenticated) {
                                    onLoginSuccess(user, loginCallback);
                                } else {
                                    // Unlike login, this sends no XDCore message and dismisses no
                                    // dialog; the caller gets the error directly.
                                    loginCallback.onCallback(null, error);
                                }
                                TDSToastManager.instance().dismiss();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSToastManager.instance().dismiss();
                        CheckNetworkManager.getInstance().checkNetwork();
                        if (throwable instanceof XDError) {
                            XDError error = (XDError) throwable;
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                    NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? error.getMessage()
                                            : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                            // The same cleanup as login's error path runs, but the error goes back
                            // to the caller instead of opening a dialog.
                            XDCore.sendCallbackMessage(36865, "");
                            GlobalUserStore.INSTANCE.clearToken();
                            TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                            loginCallback.onCallback(null, error);
                        }
                    }
                });
            } else {
                // With no stored token, the call fails at once with 9999 and shows no UI.
                loginCallback.onCallback(null, new XDError(9999, "user token is empty"));
            }
        } else {
            // mLoginPresenter is non-null whenever initialized is true, because init sets both.
            if (mLoginPresenter != null) {
                mLoginPresenter.login(type);
            }
        }
    }

    /**
     * Typed counterpart of loginWithPolicy. Outcomes go only to XDCore messages, and success from
     * either path ends in checkAntiAddictionLimit.
     */
    @Override
    public void loginWithPolicyByType(LoginEntryType type) {
        if (!initialized) {
            XDCore.sendCallbackMessage(10011, "not initialized");
            return;
        }
        mLoginPresenter.resetLoginStatus();
        mLoginPresenter.setLoginCallback(new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser data, XDError error) {
                if (error != null) {
                    if (error.getCode() == 1028) {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    } else {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? error.getMessage()
                                        : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    }
                    CheckNetworkManager.getInstance().checkNetwork();
                } else {
                    // A successful presenter login goes to the anti-addiction startup, not to a
                    // caller.
                    checkAntiAddictionLimit(data);
                }
            }
        });
        if (type == LoginEntryType.DEFAULT) {
            Observable<XDUser> observable = getUserInfoWhenAccessTokenValid();
            if (observable != null) {
                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                observable.subscribe(new Action1<XDUser>() {
                    @Override
                    public void call(final XDUser user) {
                        checkTDSUserAuthenticateStatus(new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean authenticated, XDError error) {
                                if (authenticated) {
                                    checkAntiAddictionLimit(user);
                                } else {
                                    XDCore.sendCallbackMessage(10011, error.getMessage());
                                }
                                TDSToastManager.instance().dismiss();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSToastManager.instance().dismiss();
                        CheckNetworkManager.getInstance().checkNetwork();
                        if (throwable instanceof XDError) {
                            XDError error = (XDError) throwable;
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                    NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? error.getMessage()
                                            : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                            XDCore.sendCallbackMessage(36865, "");
                            GlobalUserStore.INSTANCE.clearToken();
                            // Tokens are cleared, but no dialog is reopened and no failure message
                            // beyond 36865 is sent.
                            TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                        }
                    }
                });
            } else {
                // A missing stored token is reported as message 10011, not thrown.
                XDCore.sendCallbackMessage(10011, "user token is empty");
            }
        } else {
            if (mLoginPresenter != null) {
                mLoginPresenter.login(type);
            }
        }
    }

    /**
     * Local tokens are cleared first, so they are gone even if TDSUser.logOut or
     * AntiAddictionUIKit.leaveGame throw. Each of those calls is caught and logged on its own, so
     * the toast and message 36865 still go out. This needs init to have set mWeakRefActivity.
     */
    @Override
    public void logout() {
        GlobalUserStore.INSTANCE.clearToken();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        try {
            TDSUser.logOut();
        } catch (Throwable throwable) {
            TDSLogger.e(throwable.getMessage());
        }
        try {
            AntiAddictionUIKit.leaveGame();
        } catch (Throwable throwable) {
            TDSLogger.e(throwable.getMessage());
        }
        TDSToastManager.instance().showShortMessage(
                mWeakRefActivity.get(),
                Res.getStringValue(mWeakRefActivity.get(),
                        "tds_logout"));
        XDCore.sendCallbackMessage(36865, "");
    }

    @Override
    public void openUserCenter() {
        // Opens the account-safety fragment on the stored Activity; it needs init and a live
        // Activity.
        AccountSafeFragment
                .newInstance()
                .show(mWeakRefActivity.get().getFragmentManager(), AccountSafeFragment.TAG);
    }

    @Override
    public void getUser(Callback<XDUser> callback) {
        // Fetches user info whether or not a token is stored. AbstractSubscriber turns the result
        // or error into a call on the given callback, delivered on the main thread.
        TDSGlobalAccountComponent.INSTANCE
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(callback));
    }

    /**
     * Only a null token counts as missing; an empty non-null token still takes the request path.
     * Work runs on the io scheduler and results arrive on the Android main thread, so subscribers
     * may touch the UI.
     */
    private Observable<XDUser> getUserInfoWhenAccessTokenValid() {
        if (GlobalUserStore.INSTANCE.getAccessToken() != null) {
            return TDSGlobalAccountComponent.INSTANCE
                    .getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return null;
    }

    private void showLoginDialog(final Callback<XDUser> callback) {
        // The dialog's result goes through onLoginSuccess into the caller's callback; errors only
        // toast and check the network and do not reach the caller.
        AccountSignInFragment fragment =
                AccountSignInFragment.newInstance(new CallbackStub<XDUser>() {
                    @Override
                    public void onCallback(XDUser data, XDError error) {
                        if (error != null) {
                            if (error.getCode() == 1028) {
                                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                        Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                            } else {
                                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                        NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? error.getMessage()
                                                : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                            }
                            CheckNetworkManager.getInstance().checkNetwork();
                        } else {
                            onLoginSuccess(data, callback);
                        }
                    }
                }, mServerConfig.loginEntryList.toArray(new String[0]));
        // Skips showing if the fragment is already attached, so the same tag is not added twice.
        if (!fragment.isAdded()) {
            fragment.show(mWeakRefActivity.get().getFragmentManager(), AccountSignInFragment.TAG);
        }
    }

    /**
     * Same dialog as showLoginDialog, but success is sent to the anti-addiction startup rather
     * than to a callback.
     */
    private void showLoginDialogWithObeyPolicy() {
        AccountSignInFragment fragment = AccountSignInFragment.newInstance(new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser data, XDError error) {
                if (error != null) {
                    if (error.getCode() == 1028) {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    } else {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? error.getMessage()
                                        : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    }
                    CheckNetworkManager.getInstance().checkNetwork();
                } else {
                    checkAntiAddictionLimit(data);
                }
            }
        }, mServerConfig.loginEntryList.toArray(new String[0]));
        if (!fragment.isAdded()) {
            fragment.show(mWeakRefActivity.get().getFragmentManager(), AccountSignInFragment.TAG);
        }
    }

    private void tryDismissLoginDialog() {
        /* dismiss the sign-in dialog if it is shown */
        try {
            // Looks the dialog up by tag. Any exception, including a null Activity after
            // collection, is logged rather than thrown so the login result can still be delivered.
            AccountSignInFragment fragment = (AccountSignInFragment) mWeakRefActivity.get()
                    .getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG);
            if (fragment != null && fragment.isAdded()) {
                fragment.dismissSignIn();
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * For a TapTap login it passes true and the current TapTap access token as JSON. Any other
     * login type passes false and an empty string, and in both cases the user's id goes to
     * AntiAddictionUIKit.startup.
     */
    private void checkAntiAddictionLimit(XDUser user) {
        boolean isTapLogin = false;
        String accessTokenStr = "";
        if (user.getLoginTypeValue() == LoginEntryType.TAP_TAP.getType()) {
            isTapLogin = true;
            accessTokenStr = TapLoginHelper.getCurrentAccessToken().toJsonString();
        }
        AntiAddictionUIKit.startup(
                mWeakRefActivity.get(),
                isTapLogin,
                user.getId(),
                accessTokenStr
        );
    }

    /**
     * Reports true synchronously when the current TDSUser is already authenticated. Otherwise it
     * exchanges a session token from connectTDSServer and reports the result later on the
     * callback. A Throwable caught by the outer try is logged and treated as authenticated.
     */
    private void checkTDSUserAuthenticateStatus(final Callback<Boolean> callback) {
        boolean authenticated = false;

        try {
            // A missing current user is treated as unauthenticated and triggers the exchange.
            TDSUser tdsUser = TDSUser.getCurrentUser();
            if (tdsUser != null) {
                authenticated = tdsUser.isAuthenticated();
            }
            TDSLogger.d("TDSUser session token authenticate status: " + authenticated);
            if (!authenticated) {
                TDSGlobalAccountComponent.INSTANCE
                        .connectTDSServer()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new AbstractSubscriber<>(new CallbackStub<TapSessionToken>() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        // A loading indicator is shown when the subscription
                                        // starts, and every branch below dismisses it.
                                        TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                                    }

                                    @Override
                                    public void onCallback(TapSessionToken data, final XDError error) {
                                        // There are three outcomes: an upstream error is passed on
                                        // unchanged, a non-empty session token is synced into a
                                        // TDSUser, and an empty or missing token becomes error
                                        // 9999.
                                        if (error != null) {
                                            TDSToastManager.instance().dismiss();
                                            callback.onCallback(false, error);
                                        } else if (data != null && !TextUtils.isEmpty(data.sessionToken)) {
                                            try {
                                                // This inner chain uses io.reactivex types while the
                                                // outer chain uses rx; no scheduler is set here, so
                                                // these callbacks run on whichever thread the
                                                // library emits on.
                                                TDSUser.becomeWithSessionTokenInBackground(data.sessionToken)
                                                        .subscribe(new Observer<TDSUser>() {
                                                            @Override
                                                            public void onSubscribe(Disposable d) {

                                                            }

                                                            @Override
                                                            public void onNext(TDSUser tdsUser) {
                                                                TDSToastManager.instance().dismiss();
                                                                TDSLogger.d("auto login sync TDSUser success");
                                                                // The synced user becomes the current TDSUser before
                                                                // success is reported, so later getCurrentUser calls
                                                                // see an authenticated session.
                                                                TDSUser.changeCurrentUser(tdsUser, true);
                                                                callback.onCallback(true, null);
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                TDSToastManager.instance().dismiss();
                                                                TDSLogger.e("auto login sync TDSUser failed: " + e.getMessage());
                                                                try {
                                                                    // The failure reason is sent as a TapDB event named
                                                                    // TDSAccountSynFailed. A JSONException while
                                                                    // building it is only printed and does not stop the
                                                                    // callback below.
                                                                    JSONObject properties = new JSONObject();
                                                                    properties.put("reason", e.getMessage());
                                                                    TapDB.trackEvent("TDSAccountSynFailed", properties);
                                                                } catch (JSONException jsonException) {
                                                                    jsonException.printStackTrace();
                                                                }
                                                                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                                                        e.getMessage());
                                                                // The failure is wrapped as code 1028, which the
                                                                // login callbacks treat as a network error.
                                                                callback.onCallback(false, new XDError(1028, e.getMessage()));
                                                            }

                                                            @Override
                                                            public void onComplete() {
                                                                // The callback already ran in onNext or onError, so
                                                                // completion only dismisses the indicator.
                                                                TDSToastManager.instance().dismiss();
                                                            }
                                                        });
                                            } catch (Throwable throwable) {
                                                TDSLogger.e(throwable.getMessage());
                                                TDSToastManager.instance().dismiss();
                                                // A synchronous throw while starting the sync also
                                                // maps to 1028, matching the asynchronous failure.
                                                callback.onCallback(false, new XDError(1028, throwable.getMessage()));
                                            }
                                        } else {
                                            TDSToastManager.instance().dismiss();
                                            // Success with no session token is reported as failure
                                            // 9999 with a fixed message.
                                            callback.onCallback(false, new XDError(9999, "fetch tap session token error"));
                                        }
                                    }
                                })
                        );
                // Returns here so the fallback true below is not reported while the asynchronous
                // result is pending.
                return;
            }
        } catch (Throwable throwable) {
            TDSLogger.e(throwable.getMessage());
        }
        // Reached when the user was already authenticated, or after a caught Throwable.
        callback.onCallback(true, null);
    }

    /**
     * The shared success step for login, loginByType and showLoginDialog: run a network check,
     * show the localised success toast, then hand the user to the callback with a null error.
     */
    private void onLoginSuccess(XDUser user, Callback<XDUser> callback) {
        CheckNetworkManager.getInstance().checkNetwork();
        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                Res.getStringValue(mWeakRefActivity.get(), "tds_login_success"));
        callback.onCallback(user, null);
    }
}
