/*
 * Runs OkHttp clients against a local AccountServer to check network probing and host selection.
 * The first test resets CheckNetworkManager, runs checkNetwork twice and counts tracker log lines.
 * It then sends a request through ChangeHostInterceptor and compares the host HostManager polls
 * before and after a failed call. The second test checks that CommonQueriesRewriteInterceptor
 * takes a fresh timestamp from the ArgumentsLoader for each request. Each test gets its own server
 * from the field initialiser, and tearDown stops it.
 */
package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xd.cn.TestSupport;
import com.xd.cn.common.net.CheckNetworkManager;
import com.xd.cn.common.net.HostManager;
import com.xd.cn.common.net.client.ArgumentsLoader;
import com.xd.cn.common.net.interceptors.ChangeHostInterceptor;
import com.xd.cn.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.cn.common.net.interceptors.HttpEventListener;
import com.xd.cn.stub.AccountServer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Network probes reach the tracker; HostManager picks the host and demotes a failing one. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final AccountServer server = AccountServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void probesReportedOnceAndHostFailover() throws IOException {
        // Clears the checked flag so the probe runs even if an earlier test already ran it.
        CheckNetworkManager.getInstance().checked = false;
        CheckNetworkManager.getInstance().checkNetwork();
        CheckNetworkManager.getInstance().checkNetwork();
        // The probes report asynchronously, so the test waits for at least three log lines before
        // counting.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("TdsTrackerManager").size() >= 3);
        // Exactly three matching reports are expected although checkNetwork ran twice, so the
        // second call must not probe again.
        assertEquals(3, ShadowLog.getLogsForTag("TdsTrackerManager").stream()
                .filter(l -> l.msg.startsWith("track 2 httpCode=9999") && l.msg.endsWith("host=https://sdk-api.example")).count());

        // HostManager takes its context from this static field, which must be set before init.
        HostManager.app = RuntimeEnvironment.getApplication();
        HostManager.getInstance().init(false);
        Response ok = call();
        // The interceptor replaces the requested elsewhere.example host with the test host picked
        // by init(false).
        assertEquals("test-sdk-api.example", ok.request().url().host());
        assertTrue(ok.body().string().contains("demo-app"));
        HostManager.HostInfo polled = HostManager.getInstance().poll();
        // While nothing has failed, poll keeps returning the same HostInfo.
        assertSame(polled, HostManager.getInstance().poll());

        // Pointing the JVM proxy at port 1 makes the call fail with an IOException; the catch
        // points it back at the server so later calls connect again.
        System.setProperty("http.proxyPort", "1");
        try {
            call();
            fail("the proxy port is closed");
        } catch (IOException expected) {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // After the failure the host is demoted, so poll gives a different HostInfo.
        assertNotSame(polled, HostManager.getInstance().poll());
    }

    @Test
    public void eachRequestCarriesItsOwnTime() throws IOException {
        // The clock starts at 1000 ms and each read advances it by 5000. The two requests
        // therefore see 1000 and 6000 ms, and the time query holds whole seconds: "1" then "6".
        AtomicLong millis = new AtomicLong(1_000);
        ArgumentsLoader args = new ArgumentsLoader.Builder().argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
            @Override
            public long getTimestamp() {
                return millis.getAndAdd(5_000);
            }
        }).build();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CommonQueriesRewriteInterceptor(args)).build();
        Request request = new Request.Builder().url("http://sdk-api.example/api/init/v1/config?clientId=demo-client").build();
        assertEquals("1", client.newCall(request).execute().request().url().queryParameter("time"));
        assertEquals("6", client.newCall(request).execute().request().url().queryParameter("time"));
    }

    /**
     * Builds a new client per call with the host interceptor and the HttpEventListener factory,
     * then runs the request synchronously.
     */
    private static Response call() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ChangeHostInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY)
                .build();
        return client.newCall(new Request.Builder()
                .url("http://elsewhere.example/api/init/v1/config?clientId=demo-client").build()).execute();
    }
}
