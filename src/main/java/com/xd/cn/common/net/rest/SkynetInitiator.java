/*
 * Builds two Retrofit clients and registers them with Skynet; both share one base URL and log
 * level. The "tds" client runs each request through host switching, common query parameters with
 * signing, common headers and logging. Its responses pass through NetServerErrorChecker, so
 * failure bodies surface as XDError. The second client adds only headers and logging and uses the
 * default Gson converter. The base URL is static state: changeBaseUrl affects the registered
 * clients only if it runs before initSkynet.
 */
package com.xd.cn.common.net.rest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.gson.GsonBuilder;
import com.taptap.skynet.Skynet;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import com.taptap.skynet.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.net.HostManager;
import com.xd.cn.common.net.client.ArgumentsLoader;
import com.xd.cn.common.net.client.convert.NetServerErrorChecker;
import com.xd.cn.common.net.client.convert.RespInterceptor;
import com.xd.cn.common.net.converter.GsonConverterFactory;
import com.xd.cn.common.net.error.ErrorHandlerImpl;
import com.xd.cn.common.net.interceptors.ChangeHostInterceptor;
import com.xd.cn.common.net.interceptors.CommonHeadersInterceptor;
import com.xd.cn.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.cn.common.net.interceptors.HttpEventListener;
import com.xd.cn.common.utils.DeviceUtils;
import com.xd.cn.common.utils.GUIDHelper;

import java.util.ArrayList;
import java.util.List;

public class SkynetInitiator {
    /**
     * Replaced by changeBaseUrl and read only inside initSkynet, so later changes leave clients
     * that are already built untouched.
     */
    private static String BASE_URL = "http://api-test.example";
    public static final String SDK_VERSION_NAME = "6.0.0";
    public static final int SDK_VERSION_CODE = 6000000;


    /**
     * Final and true, so ChangeHostInterceptor is installed on every "tds" client.
     */
    private final boolean useDynamicHost = true;

    public static void changeBaseUrl(String url) {
        BASE_URL = url;
    }

    /**
     * Holder idiom: the instance is created when Holder is first loaded, and class initialization
     * guarantees a single instance.
     */
    public static SkynetInitiator getInstance() {
        return Holder.INSTANCE;
    }

    public void initSkynet(Context context, XDConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggerInterceptor = new HttpLoggingInterceptor();
        // Bodies carry tokens and device ids, so only a debuggable app logs them.
        HttpLoggingInterceptor.Level logLevel = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
        loggerInterceptor.setLevel(logLevel);

        // Read once, so both clients built in this call get the same URL.
        String baseUrl = BASE_URL;

        HostManager.getInstance().init(false);

        if (useDynamicHost) {
            builder.addInterceptor(new ChangeHostInterceptor());
        }
        ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();
        // Empty when no server config has loaded yet. The value is fixed into the ArgumentsLoader
        // for the life of this client.
        String channel = serverConfig != null ? serverConfig.channel : "";

        // OkHttp runs application interceptors in the order they were added. Host switching
        // therefore happens before query rewriting and signing, and the logger sees the request
        // after both query and header changes.
        builder.addInterceptor(new CommonQueriesRewriteInterceptor(makeCommonHeaders(context, config.getClientId(),channel)))
               .addInterceptor(new CommonHeadersInterceptor())
                .addInterceptor(loggerInterceptor)
                .eventListenerFactory(HttpEventListener.FACTORY);
        List<RespInterceptor> interceptors = new ArrayList<>(1);

        interceptors.add(new NetServerErrorChecker());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create(), interceptors))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        // Registered under "tds". The client without device info is built right after, with the
        // same URL and log level.
        Skynet.getInstance().registerRetrofit("tds", retrofit);
        initNoDeviceInfoRetrofit(baseUrl, logLevel);

    }

    /**
     * Has no host switching, no query rewriting or signing, and no NetServerErrorChecker in its
     * converter, so failure bodies are not turned into XDError by this client.
     */
    private void initNoDeviceInfoRetrofit(String baseUrl, HttpLoggingInterceptor.Level logLevel){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggerInterceptor = new HttpLoggingInterceptor();
        loggerInterceptor.setLevel(logLevel);

        builder.addInterceptor(loggerInterceptor)
                .addInterceptor(new CommonHeadersInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        Skynet.getInstance().registerRetrofit("xd-cn_retrofit_without_device_info", retrofit);
    }

    /**
     * Collects client, app and device identity once, at init. Only the timestamp is produced fresh
     * on each request, through the anonymous ArgumentsMethod; every other value stays fixed until
     * initSkynet runs again.
     */
    private ArgumentsLoader makeCommonHeaders(Context ctx, String clientId, String channel) {
        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();
        builder
                .argumentsMethod(
                        new ArgumentsLoader.ArgumentsMethod() {

                            @Override
                            public long getTimestamp() {
                                return System.currentTimeMillis();
                            }
                        }
                )
                .clientId(clientId)
                .channel(channel)
                .sdkVersion(SDK_VERSION_NAME)
                .appVersionCode(DeviceUtils.getPackageVersionCode(ctx))
                .appVersionName(DeviceUtils.getPackageVersion(ctx))
                .location(DeviceUtils.getCountry(ctx))
                .did(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(ctx))
                .resolution(DeviceUtils.getScreenResolution(ctx))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(ctx.getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(ctx))
                .region("CN");
        return builder.build();
    }

    /**
     * Lazy-initialization holder for the singleton returned by getInstance.
     */
    private static class Holder {
        static SkynetInitiator INSTANCE = new SkynetInitiator();
    }

}
