package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sdk.taptap.TaptapLauncher;
import com.taptap.sdk.TapLoginHelper;
import com.xd.cn.TestSupport;
import com.xd.cn.common.R;
import com.xd.cn.common.XDSDK;
import com.xd.cn.stub.AccountServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TapTapLoginTest {

    /** Signs in; the engine must receive the TapTap profile as "unionid$name". */
    private static void loginReachesTheEngine(TaptapLauncher launcher) {
        // Counting first lets the assertion read only the message this login adds, since received
        // keeps growing across calls.
        int before = ShadowSDKAdaptor.received.size();
        launcher.loginSDK();
        TestSupport.waitFor(() -> ShadowSDKAdaptor.received.size() > before);
        TapLoginHelper.Profile profile = TapLoginHelper.getCurrentProfile();
        // Code 0 marks success.
        assertEquals("nativeLoginResult(0, " + profile.getUnionid() + "$" + profile.getName() + ")",
                ShadowSDKAdaptor.received.get(before));
    }

    @Test
    public void standaloneLoginAndLogout() {
        TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class).setup().get();
        launcher.setTaptapStandalone(true);
        launcher.setTaptapClientToken("token-1");
        // With an empty server URL, initSDK logs its init under the TapLoginHelper tag with only
        // the client id.
        launcher.setTaptapServerUrl("");
        launcher.initSDK("client-1");
        assertEquals("init client-1", ShadowLog.getLogsForTag("TapLoginHelper").get(0).msg);

        loginReachesTheEngine(launcher);
        launcher.logoutSDK();
        // Logout finishes on the main looper, so the looper is run before the token is checked.
        ShadowLooper.idleMainLooper();
        assertNull(TapLoginHelper.getCurrentAccessToken());

        // a cancel or an error also reaches the engine
        int before = ShadowSDKAdaptor.received.size();
        // A cancel reaches the engine as code 2 with "cancel", and an error as code 1 with its
        // message.
        TapLoginHelper.answerNextWithCancel();
        launcher.loginSDK();
        ShadowLooper.idleMainLooper();
        TapLoginHelper.answerNextWithError("tap failed");
        launcher.loginSDK();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("nativeLoginResult(2, cancel)", "nativeLoginResult(1, tap failed)"),
                ShadowSDKAdaptor.received.subList(before, ShadowSDKAdaptor.received.size()));

        // A non-empty server URL sends init through TapBootstrap instead, which logs the client
        // token and the URL after the client id.
        launcher.setTaptapServerUrl("https://tap.example");
        launcher.initSDK("client-2");
        assertEquals("init client-2 token-1 https://tap.example", ShadowLog.getLogsForTag("TapBootstrap").get(0).msg);
    }

    @Test
    public void sdkPathSignsInThroughTheAccountModule() {
        AccountServer server = AccountServer.start();
        try {
            TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class).setup().get();
            launcher.setTaptapStandalone(false);
            launcher.initSDK("demo-client");
            // Non-standalone init first shows the consent dialog; agreeing lets XDSDK finish
            // initializing.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
            TestSupport.waitFor(XDSDK::isInitialized);
            assertEquals("", launcher.getUserID());

            loginReachesTheEngine(launcher);
            assertTrue(launcher.getUserID().length() > 0);
            assertEquals("TapTap " + launcher.getUserID(), launcher.getUserName());

            // Logout clears the user id asynchronously, hence the wait.
            launcher.logoutSDK();
            TestSupport.waitFor(() -> launcher.getUserID().isEmpty());
        } finally {
            server.stop();
        }
    }
}
