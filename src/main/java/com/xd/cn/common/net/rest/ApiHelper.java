/*
 * Static entry points that build the shared clients through SkynetInitiator. The four-argument
 * forms first replace the static base URL, then pass a config holding only the client id.
 */
package com.xd.cn.common.net.rest;

import android.content.Context;

import com.xd.cn.common.config.XDConfig;

public class ApiHelper {
    public static synchronized void resetRetrofit(Context context, String host, String clientId, String channel) {
            initSkynet(context, host, clientId, channel);
    }

    public static void initSkynet(Context context, XDConfig conf) {
        SkynetInitiator.getInstance().initSkynet(context, conf);
    }

    public static void initSkynet(Context context, String host, String clientId, String channel) {
        // Must come first: initSkynet copies the static base URL when it builds its clients.
        SkynetInitiator.changeBaseUrl(host);
        SkynetInitiator.getInstance().initSkynet(context, new XDConfig.Builder().setClientId(clientId).build());
    }
}
