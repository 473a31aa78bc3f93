/*
 * Holds the single account data source and routes every account request through it after checking
 * that init() ran. processSignIn chains the token exchange and the user lookup. It stores the
 * access token first so that getUserInfo can attach it to the fetched user, then hands the merged,
 * stored XDUser to the callback on the main thread. The other data-source methods forward their
 * calls unchanged.
 */
package com.xd.cn.account.impl;

import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.model.AccountDataSourceImpl;
import com.xd.cn.account.model.IAccountDataSource;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.TDSLogger;

import java.util.List;

public enum TDSGlobalAccountComponent implements IAccountDataSource {
    INSTANCE;


    private IAccountDataSource mAccountDataSource;
    /**
     * Set by init(). Every data-source method throws through checkInit() until then.
     */
    private boolean init;


    public void init() {

        // Calling init() again replaces the data source with a new instance.
        mAccountDataSource = new AccountDataSourceImpl("tds");

        init = true;
    }

    public boolean initialized() {
        return init;
    }

    public void checkInit() {
        if (!init) {
            throw new IllegalArgumentException("AccountComponent must be init!");
        }
    }

    @Override
    public void processSignIn(final SignInToken token, final CallbackStub<XDUser> callbackStub) {
        checkInit();
        // 使用SignInToken换取TDS服务器AccessToken,然后换取到该用户属性
        mAccountDataSource.signIn(token)
                .flatMap(new Func1<XDAccessToken, Observable<XDUser>>() {
                    @Override
                    public Observable<XDUser> call(XDAccessToken xdAccessToken) {
                        // 本地化XDAccessToken
                        GlobalUserStore.INSTANCE.saveAccessToken(xdAccessToken);
                        // 获取当前用户属性
                        return getUserInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<XDUser>(callbackStub));

    }

    @Override
    public Observable<XDUser> getUserInfo() {
        checkInit();
        XDUser currentXDUser;
        // A failure reading the stored user is logged and treated as no user. The login type then
        // comes from the fetched user's own value.
        try {
            currentXDUser = GlobalUserStore.INSTANCE.getXDUser();
        } catch (IllegalArgumentException e) {
            TDSLogger.e(e.getMessage());
            currentXDUser = null;
        }
        final XDUser referenceXDUser = currentXDUser;
        return mAccountDataSource.getUserInfo()
                .flatMap(new Func1<XDUser, Observable<? extends XDUser>>() {
                    @Override
                    public Observable<? extends XDUser> call(XDUser xdgUser) {
                        // A null response skips the merge, but it is still passed to saveXDUser
                        // and emitted.
                        if(xdgUser != null) {
                            if (GlobalUserStore.INSTANCE.getAccessToken() != null) {
                                xdgUser.setAccessToken(GlobalUserStore.INSTANCE.getAccessToken());
                            }

                            // 赋予当前XDUser登录类型
                            if (referenceXDUser != null) {
                                xdgUser.setLoginTypeValue(referenceXDUser.getLoginTypeValue());
                            }
                            xdgUser.setLoginType(LoginEntriesHelper.getLoginEntryTypeByType(xdgUser.getLoginTypeValue()).getName());

                        }
                        // 本地化XDUser
                        GlobalUserStore.INSTANCE.saveXDUser(xdgUser);
                        return Observable.just(xdgUser);
                    }
                });
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken token) {
        checkInit();
        return mAccountDataSource.signIn(token);
    }


    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        checkInit();
        return mAccountDataSource.bind(token);
    }

    @Override
    public Observable<BindStatusBean> unBind(LoginEntryType accountType) {
        checkInit();
        return mAccountDataSource.unBind(accountType);
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        checkInit();
        return mAccountDataSource.getBindAccountStatus();
    }


    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        checkInit();
        return mAccountDataSource.connectTDSServer();
    }
}
