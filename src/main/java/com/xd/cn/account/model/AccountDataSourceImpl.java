/*
 * Implements the data source on AccountApi: each request method returns the unsubscribed call from
 * AccountApi, while processSignIn delegates to TDSGlobalAccountComponent with its callback.
 */
package com.xd.cn.account.model;

import com.taptap.skynet.Skynet;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.impl.TDSGlobalAccountComponent;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;

import java.util.List;

import rx.Observable;

/**
 * Account requests through the Skynet client of the given name.
 */
public class AccountDataSourceImpl implements IAccountDataSource {
    private AccountApi mApi;

    public AccountDataSourceImpl(String name) {
        // The name picks a Retrofit instance already set up in Skynet; its base URL and converters
        // therefore decide where and how these calls go.
        mApi = Skynet.getInstance().getRetrofit(name).create(AccountApi.class);
    }

    /**
     * The whole sign-in (token, then the stored user) is TDSGlobalAccountComponent's.
     */
    @Override
    public void processSignIn(SignInToken token, CallbackStub<XDUser> callbackStub) {
        TDSGlobalAccountComponent.INSTANCE.processSignIn(token, callbackStub);
    }

    @Override
    public Observable<XDUser> getUserInfo() {
        // Nothing is sent here; callers pick the threads when they subscribe.
        return mApi.getUserInfo();
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken token) {
        return mApi.signIn(token);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        return mApi.bind(token);
    }

    @Override
    public Observable<BindStatusBean> unBind(LoginEntryType accountType) {
        // The enum becomes its number here, e.g. TAP_TAP is sent as loginType=1.
        return mApi.unBind(accountType.getType());
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return mApi.getBindList();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        // Connecting is only the session-token GET; the caller must subscribe to it.
        return mApi.getSessionToken();
    }
}
