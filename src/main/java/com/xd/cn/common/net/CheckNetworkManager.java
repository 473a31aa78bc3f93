/*
 * Probes connectivity to a list of API hosts and reports each result to TdsTrackerManager.
 * checkNetwork starts one doCheck per host under a shared session id. doCheck subscribes to
 * checkServer on the RxJava io scheduler, and checkServer makes one blocking GET to the host's
 * connectivity-test path and times it. The success handler and the error handler each emit a
 * tracker event carrying an HTTP code, a delay, the session id and the host. The public checked
 * flag makes later checkNetwork calls on the singleton return without probing.
 */
package com.xd.cn.common.net;

import android.os.SystemClock;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.NetworkStateModel;
import com.xd.cn.common.entities.CheckNetworkResponse;
import com.xd.cn.common.utils.GUIDHelper;
import com.xd.cn.common.utils.TDSLogger;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CheckNetworkManager {
    private OkHttpClient okHttpClient = null;

    private final Scheduler singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Lazy holder: INSTANCE is created by JVM class initialization the first time getInstance
     * touches Holder.
     */
    static class Holder {
        static CheckNetworkManager INSTANCE = new CheckNetworkManager();
    }

    public static CheckNetworkManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean checked = false;

    /**
     * Creates one OkHttpClient on first use and reuses it for every later probe.
     */
    private OkHttpClient getApiClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    private Observable<CheckNetworkResponse> checkServer(String host) {

        return Observable.create(new Observable.OnSubscribe<CheckNetworkResponse>() {
            @Override
            public void call(Subscriber<? super CheckNetworkResponse> subscriber) {
                HttpUrl httpUrl = HttpUrl.parse(host + "/network/v1/connectivityTest");
                Request request = new Request.Builder()
                        .url(httpUrl).build();

                // elapsedRealtime is monotonic, so the delay in milliseconds is unaffected by
                // wall-clock changes; for example, start 5000 and end 5230 give a delay of 230.
                long start = SystemClock.elapsedRealtime();
                try {
                    // execute blocks, which is acceptable because doCheck subscribes on
                    // Schedulers.io; non-2xx statuses do not throw and reach onNext carrying their
                    // code.
                    Response response = getApiClient().newCall(request).execute();
                    long end = SystemClock.elapsedRealtime();

                    subscriber.onNext(new CheckNetworkResponse(response, end - start));
                    // The response is closed right after onNext returns, so a subscriber must read
                    // what it needs from it inside onNext.
                    response.close();

                } catch (Exception e) {
                    // Request and IO failures go here, and doCheck's error handler reports them
                    // with code 9999.
                    subscriber.onError(e);
                }
            }
        });
    }

    private void doCheck(String sessionId, String server) {

        // Each call makes its own subscription, so probes to different hosts run concurrently and
        // doCheck returns before any result arrives.
        checkServer(server)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<CheckNetworkResponse>() {
                    @Override
                    public void call(CheckNetworkResponse response) {
                        // The event carries the real status code and the measured delay of the
                        // completed request.
                        TdsTrackerManager.TrackerEvent event = new TdsTrackerManager.TrackerEvent()
                                .withNetworkStateModel(new NetworkStateModel()
                                        .withHttpCode(response.response.code())
                                        .withSessionId(sessionId)
                                        .withDelay(response.delay)
                                        .withHost(server));

                        TdsTrackerManager.getInstance()
                                .withTrackerType(2)
                                .withTrackerEvent(event)
                                .track();

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 9999 marks a failed connectivity check
                        TdsTrackerManager.TrackerEvent event = new TdsTrackerManager.TrackerEvent()
                                .withNetworkStateModel(new NetworkStateModel()
                                        .withHttpCode(9999)
                                        .withSessionId(sessionId)
                                        .withDelay(0L)
                                        .withHost(server));
                        TdsTrackerManager.getInstance()
                                .withTrackerType(2)
                                .withTrackerEvent(event)
                                .track();
                    }
                });

    }

    public void checkNetwork() {
        if (checked) {
            return;
        }

        TDSLogger.i("Check Network");

        List<String> hostList = Arrays.asList("https://sdk-api.example", "https://sdk-api.example", "https://sdk-api.example");
        // Joins the device UID with a fresh random UUID, so every probe of this run shares one id
        // that differs between runs.
        String sessionId = GUIDHelper.INSTANCE.getUID() + UUID.randomUUID();
        for (String host : hostList) {
            doCheck(sessionId, host);
        }
        // The flag is set once the probes are scheduled, not when results arrive, so failed probes
        // are never retried by a later call.
        checked = true;
    }
}
