package com.xd.cn.common.net.interceptors;

import com.xd.cn.common.net.HostManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;

/**
 * Tells HostManager how each call ended: a finished call resets its host's weight, a failed call
 * lowers it.
 */
public class HttpEventListener extends EventListener {
    public static final Factory FACTORY = new Factory() {
        @Override
        public EventListener create(Call call) {
            return new HttpEventListener();
        }
    };

    @Override
    public void callEnd(Call call) {
        HostManager.getInstance().resetHostWeight(baseUrl(call));
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        HostManager.getInstance().reduceWeight(baseUrl(call));
    }

    private static String baseUrl(Call call) {
        HttpUrl url = call.request().url();
        return url.scheme() + "://" + url.host();
    }
}
