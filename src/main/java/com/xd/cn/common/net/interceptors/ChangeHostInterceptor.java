/*
 * Works as an OkHttp interceptor that rewrites only the origin of each URL. Path, query, method,
 * headers and body pass through unchanged.
 */
package com.xd.cn.common.net.interceptors;

import com.xd.cn.common.net.HostManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request to the host HostManager polls first (its scheme, host and port).
 */
public class ChangeHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        // HttpUrl.get throws IllegalArgumentException if baseUrl is not an http or https URL; any
        // path inside baseUrl is ignored.
        HttpUrl host = HttpUrl.get(HostManager.getInstance().poll().baseUrl);
        HttpUrl url = origin.url().newBuilder()
                .scheme(host.scheme())
                .host(host.host())
                .port(host.port())
                .build();
        return chain.proceed(origin.newBuilder().url(url).build());
    }
}
