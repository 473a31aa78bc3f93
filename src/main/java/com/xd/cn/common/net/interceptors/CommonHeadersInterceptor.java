/*
 * Adds an Accept: application/json header to every outgoing request; header() replaces any Accept
 * value already present.
 */
package com.xd.cn.common.net.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CommonHeadersInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json")
                .build());
    }
}
