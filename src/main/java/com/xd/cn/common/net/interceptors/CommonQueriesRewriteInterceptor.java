/*
 * Rewrites each outgoing OkHttp request before it is sent. It appends shared query parameters from
 * the ArgumentsLoader, then the device locale, the SDK language, the configured appId and fixed
 * country values. When the global user store holds an access token, it also adds an Authorization
 * header signed over the finished URL. Token and config are read from global stores on every call,
 * so login or config changes apply to the next request without rebuilding the client.
 */
package com.xd.cn.common.net.interceptors;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.net.client.ArgumentsLoader;
import com.xd.cn.common.net.rest.SignHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class CommonQueriesRewriteInterceptor implements Interceptor {
    ArgumentsLoader args;

    public CommonQueriesRewriteInterceptor(ArgumentsLoader args) {
        this.args = args;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request origin = chain.request();
        HttpUrl.Builder builder = origin.url().newBuilder();

        // Built per request, so the time parameter is read fresh each time.
        for (Map.Entry<String, String> ent : args.convertToHeadMap().entrySet()) {
            builder.addQueryParameter(ent.getKey(), ent.getValue());
        }

        Locale locale;
        // LocaleList exists from API 24 and gives the user's first preferred locale; older
        // versions fall back to the JVM default. For example, Chinese in China yields lang=zh_CN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        builder.addQueryParameter("lang", locale.getLanguage() + "_" + locale.getCountry())
                .addQueryParameter("sdkLang", Res.INSTANCE.getLang());

        ServerConfig config = GlobalConfigStore.INSTANCE.getServerConfig();
        String appId = config != null ? config.appId : "";

        // With no server config loaded, appId is empty and the parameter is left out rather than
        // sent blank.
        if (!TextUtils.isEmpty(appId)) {
            builder.addQueryParameter("appId", appId);
        }

        builder.addQueryParameter("countryCode", "CN")
                .addQueryParameter("locationInfoType", "define");




        // The URL is finished before signing because requestPath reads its encoded path and query.
        // A parameter added after this point would not be covered by the token.
        HttpUrl httpUrl = builder.build();
        Request.Builder newBuilder = origin.newBuilder()
                .url(httpUrl);
        try {
            if (GlobalUserStore.INSTANCE.isInitialized()  && GlobalUserStore.INSTANCE.getAccessToken() != null) {
                XDAccessToken xdAccessToken = GlobalUserStore.INSTANCE.getAccessToken();

                if (xdAccessToken != null) {
                    Log.d("HttpEventListener",httpUrl.host() + ","+httpUrl.port());
                    newBuilder.addHeader("Authorization",
                            SignHelper.createToken(origin.method(),
                                    requestPath(httpUrl),
                                    httpUrl.host(),
                                    httpUrl.port(),
                                    xdAccessToken.getKid(),
                                    xdAccessToken.getMacKey()));
                }
            }
        }catch (IllegalArgumentException e){
            TDSLogger.e(e.getMessage());
        }

        return chain.proceed(newBuilder.build());
    }

    /**
     * Joins the encoded path and query as they appear on the wire, e.g. /api/login?a=1&b=2; with
     * no query, only the path is returned.
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) {
            return path + '?' + query;
        }
        return path;
    }
}
