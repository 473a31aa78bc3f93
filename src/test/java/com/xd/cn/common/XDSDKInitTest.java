package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;

import com.xd.cn.TestSupport;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.stub.AccountServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** XDSDK.initSDK with the server's config, consent dialogs, and the server's error. */
@RunWith(RobolectricTestRunner.class)
public class XDSDKInitTest {
    private AccountServer server;
    private Activity activity;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        server = AccountServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XDSDK.setCallback(callback);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init(String clientId) {
        XDSDK.initSDK(activity, new XDConfig.Builder().setClientId(clientId).build());
    }

    @Test
    public void consentDialogsThenInitSuccess() {
        init("demo-client");
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree") != null);
        DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree");
        TestSupport.waitFor(() -> ask.getDialog() != null && ask.getDialog().isShowing());

        ask.getDialog().findViewById(R.id.btn_disagree).performClick();
        TestSupport.waitFor(() -> ask.getChildFragmentManager().findFragmentByTag("Not Agree Tips") != null);
        DialogFragment tips = (DialogFragment) ask.getChildFragmentManager().findFragmentByTag("Not Agree Tips");
        TestSupport.waitFor(() -> tips.getDialog() != null && tips.getDialog().isShowing());
        assertFalse(ask.getDialog().isShowing());
        tips.getDialog().findViewById(R.id.btn_check_protocol).performClick();
        TestSupport.waitFor(() -> ask.getDialog().isShowing());
        assertTrue(callback.events.isEmpty());

        ask.getDialog().findViewById(R.id.btn_agree).performClick();
        TestSupport.waitFor(() -> callback.events.contains("initSuccess"));
        assertEquals(List.of("protocolAgreed", "initSuccess"), callback.events);
        assertTrue(XDSDK.isInitialized());

        // the agreed versions are stored: a second init asks nothing
        callback.events.clear();
        init("demo-client");
        TestSupport.waitFor(() -> callback.events.contains("initSuccess"));
        assertEquals(List.of("initSuccess"), callback.events);
    }

    @Test
    public void serverErrorGivesInitFailed() {
        init("no-such-client");
        TestSupport.waitFor(() -> !callback.events.isEmpty());
        assertEquals(List.of("initFailed unknown client"), callback.events);
        assertFalse(XDSDK.isInitialized());
    }
}
