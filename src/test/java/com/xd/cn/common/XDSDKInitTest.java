/*
 * Tests XDSDK.initSDK against a local AccountServer, with a fresh activity per test and a
 * RecordingCallback shared by the tests. Two tests walk the consent dialog: disagree shows the Not
 * Agree Tips child dialog, check-protocol brings back the ask dialog, and agree yields
 * protocolAgreed then initSuccess. One of them also recreates the activity and restores a saved
 * state. The third uses an unknown client id and expects initFailed with the server's message and
 * no HTTP body text in OkHttp's log.
 */
package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import com.xd.cn.TestSupport;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.stub.AccountServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** XDSDK.initSDK with the server's config, consent dialogs, and the server's error. */
@RunWith(RobolectricTestRunner.class)
public class XDSDKInitTest {
    private AccountServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        // Server and activity are new for each test, and the callback is set before any init so no
        // event is missed.
        server = AccountServer.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        XDSDK.setCallback(callback);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init(String clientId) {
        XDSDK.initSDK(activity, new XDConfig.Builder().setClientId(clientId).build());
    }

    /** Disagree hides the consent dialog behind the tips; check-protocol brings it back. */
    private static void disagreeThenCheckProtocol(DialogFragment ask) {
        // Dialogs appear asynchronously, so each step waits for the dialog to be showing before
        // clicking.
        TestSupport.waitFor(() -> ask.getDialog() != null && ask.getDialog().isShowing());
        ask.getDialog().findViewById(R.id.btn_disagree).performClick();
        TestSupport.waitFor(() -> ask.getChildFragmentManager().findFragmentByTag("Not Agree Tips") != null);
        DialogFragment tips = (DialogFragment) ask.getChildFragmentManager().findFragmentByTag("Not Agree Tips");
        TestSupport.waitFor(() -> tips.getDialog() != null && tips.getDialog().isShowing());
        // The ask dialog is hidden, not dismissed, so the same instance shows again later.
        assertFalse(ask.getDialog().isShowing());
        tips.getDialog().findViewById(R.id.btn_check_protocol).performClick();
        TestSupport.waitFor(() -> ask.getDialog().isShowing());
    }

    @Test
    public void consentDialogsThenInitSuccess() {
        init("demo-client");
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree") != null);
        DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree");
        disagreeThenCheckProtocol(ask);
        // Disagreeing and coming back must produce no callback events.
        assertTrue(callback.events.isEmpty());

        ask.getDialog().findViewById(R.id.btn_agree).performClick();
        TestSupport.waitFor(() -> callback.events.contains("initSuccess"));
        // protocolAgreed must come strictly before initSuccess.
        assertEquals(List.of("protocolAgreed", "initSuccess"), callback.events);
        assertTrue(XDSDK.isInitialized());

        // the agreed versions are stored: a second init asks nothing
        callback.events.clear();
        init("demo-client");
        TestSupport.waitFor(() -> callback.events.contains("initSuccess"));
        assertEquals(List.of("initSuccess"), callback.events);
    }

    @Test
    public void consentSurvivesRotationAndARestoredDialogCloses() {
        init("demo-client");
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree") != null);
        // After recreate, the dialog is looked up by tag again in the new activity, so consent
        // continues across the configuration change.
        controller.recreate();
        activity = controller.get();
        DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree");
        disagreeThenCheckProtocol(ask);

        // restored from saved state after the process died: it closes
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A separate activity is built from the saved bundle, and the test waits until its
        // restored dialog is gone.
        Activity restored = Robolectric.buildActivity(Activity.class).setup(state).get();
        TestSupport.waitFor(() -> restored.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree") == null);

        // The dialog from the recreated activity still completes init when agreed.
        ask.getDialog().findViewById(R.id.btn_agree).performClick();
        TestSupport.waitFor(() -> callback.events.contains("initSuccess"));
        assertEquals(List.of("protocolAgreed", "initSuccess"), callback.events);
    }

    @Test
    public void serverErrorGivesInitFailed() {
        // a release (not debuggable) app logs no HTTP bodies
        List<String> httpLog = new CopyOnWriteArrayList<>();
        // Collects whatever OkHttp logs through java.util.logging, so the test can search it for
        // the error text.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                httpLog.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attached before init and removed in finally, so the handler does not outlive this test.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
        try {
            init("no-such-client");
            // Waits for the first event only; the assertion below then requires it to be the sole
            // one.
            TestSupport.waitFor(() -> !callback.events.isEmpty());
        } finally {
            Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
        }
        assertEquals(List.of("initFailed unknown client"), callback.events);
        assertFalse(XDSDK.isInitialized());
        // The server's error text must not appear in anything OkHttp logged.
        assertFalse(httpLog.stream().anyMatch(m -> m.contains("unknown client")));
    }
}
