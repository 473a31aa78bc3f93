package com.xd.cn.account.model;

import com.taptap.skynet.Skynet;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.global.GlobalUserStore;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Account requests through the Skynet client of the given name.
 */
public class AccountDataSourceImpl implements IAccountDataSource {
    private AccountApi mApi;

    public AccountDataSourceImpl(String name) {
        mApi = Skynet.getInstance().getRetrofit(name).create(AccountApi.class);
    }

    @Override
    public void processSignIn(SignInToken token, CallbackStub<XDUser> callbackStub) {
        signIn(token)
                .flatMap(new Func1<XDAccessToken, Observable<XDUser>>() {
                    @Override
                    public Observable<XDUser> call(XDAccessToken xdAccessToken) {
                        GlobalUserStore.INSTANCE.saveAccessToken(xdAccessToken);
                        return getUserInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<XDUser>(callbackStub));
    }

    @Override
    public Observable<XDUser> getUserInfo() {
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
        return mApi.unBind(accountType.getType());
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return mApi.getBindList();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return mApi.getSessionToken();
    }
}
