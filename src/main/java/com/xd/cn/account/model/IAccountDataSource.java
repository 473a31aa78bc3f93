/*
 * Account data access: sign-in is callback-driven, while user info, token exchange, bind, unbind,
 * bind list and session token are returned as Observables for the caller to subscribe.
 */
package com.xd.cn.account.model;

import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;

import java.util.List;

import rx.Observable;

public interface IAccountDataSource {
    void processSignIn(SignInToken token, CallbackStub<XDUser> callbackStub);

    Observable<XDUser> getUserInfo();

    Observable<XDAccessToken> signIn(SignInToken token);

    Observable<BindStatusBean> bind(SignInToken token);

    Observable<BindStatusBean> unBind(LoginEntryType accountType);

    Observable<List<BindItemBean>> getBindAccountStatus();

    Observable<TapSessionToken> connectTDSServer();
}
