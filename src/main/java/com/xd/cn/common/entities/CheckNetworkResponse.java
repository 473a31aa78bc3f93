/*
 * Immutable pair of an OkHttp Response and the delay recorded with it.
 */
package com.xd.cn.common.entities;

import okhttp3.Response;

public class CheckNetworkResponse {
    public final Response response;
    public final long delay;

    public CheckNetworkResponse(Response response, long delay) {
        this.response = response;
        this.delay = delay;
    }
}
