/*
 * Retrofit interface whose single GET sends the client id as a query parameter and emits the
 * ServerConfig.
 */
package com.xd.cn.common.net.rest;

import com.xd.cn.common.config.ServerConfig;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface CommonApi {
    @GET("/api/init/v1/config")
    Observable<ServerConfig> getServerConfig(@Query("clientId") String clientId);
}
