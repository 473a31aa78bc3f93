/*
 * Retrofit declarations returning RxJava Observables, so no request goes out until a caller
 * subscribes; sign-in and bind post a SignInToken body.
 */
package com.xd.cn.account.model;

import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The account server's paths.
 */
public interface AccountApi {
    /**
     * Paths start with a slash, so Retrofit resolves them against the host of the base URL,
     * dropping any path the base URL has.
     */
    @POST("/api/login/v1/union")
    Observable<XDAccessToken> signIn(@Body SignInToken token);

    @GET("/api/account/v1/info")
    Observable<XDUser> getUserInfo();

    @GET("/api/account/v1/session-token")
    Observable<TapSessionToken> getSessionToken();

    @GET("/api/account/v1/bind/list")
    Observable<List<BindItemBean>> getBindList();

    @POST("/api/account/v1/bind")
    Observable<BindStatusBean> bind(@Body SignInToken token);

    /**
     * Unbind takes only the numeric login type, sent as a query parameter, e.g. loginType=2 for
     * GUEST.
     */
    @POST("/api/account/v1/unbind")
    Observable<BindStatusBean> unBind(@Query("loginType") int loginType);
}
