package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tds.common.isc.IscServiceManager;
import com.xd.cn.TestSupport;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.bridge.XDCallbackType;
import com.xd.cn.common.bridge.XDCoreServiceImpl;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.tracker.XDTrackerManager;
import com.xd.cn.stub.AccountServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The bridge service turns XDCallback events into JSON messages and forwards the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Started for each test instance, since JUnit builds one instance per test, and stopped in
     * tearDown.
     */
    private final AccountServer server = AccountServer.start();
    /**
     * Copy-on-write, so messages added from other threads can be read without locking.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Parses the newest message; its result field is itself a string, parsed again where it holds
     * JSON.
     */
    private JsonObject last() {
        return JsonParser.parseString(messages.get(messages.size() - 1)).getAsJsonObject();
    }

    private void assertLast(XDCallbackType type, String result, String errorMsg) {
        assertEquals(type.getValue(), last().get("type").getAsInt());
        assertEquals(result, last().get("result").getAsString());
        assertEquals(errorMsg, last().get("errorMsg").getAsString());
    }

    @Test
    public void bridgeMessagesAndCalls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XDCoreServiceImpl bridge = new XDCoreServiceImpl();
        bridge.setCallback(messages::add);
        bridge.initSDK(activity, "demo-client", 0);
        TestSupport.waitFor(() -> {
            DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree");
            return ask != null && ask.getDialog() != null && ask.getDialog().isShowing();
        });
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree"))
                .getDialog().findViewById(R.id.btn_agree).performClick();
        TestSupport.waitFor(() -> messages.size() == 2);
        assertEquals(XDCallbackType.AgreeProtocol.getValue(),
                JsonParser.parseString(messages.get(0)).getAsJsonObject().get("type").getAsInt());
        JsonObject init = JsonParser.parseString(last().get("result").getAsString()).getAsJsonObject();
        assertEquals(XDCallbackType.InitSuccess.getValue(), last().get("type").getAsInt());
        assertEquals("demo", init.get("channel").getAsString());
        assertEquals("demo-token", init.getAsJsonObject("tapSdkConfig").get("clientToken").getAsString());
        assertTrue(bridge.isInitialized());

        // the anti-addiction service passes: the stored user reaches the bridge, the age range is known
        GlobalUserStore.INSTANCE.saveXDUser(new Gson().fromJson("{\"id\":\"10077\",\"loginTypeValue\":2}", XDUser.class));
        IscServiceManager.service("XDAccount").method("startUpAntiAddiction").call(activity);
        TestSupport.waitFor(() -> messages.size() == 3);
        assertEquals(XDCallbackType.LoginSucceed.getValue(), last().get("type").getAsInt());
        assertEquals("10077", JsonParser.parseString(last().get("result").getAsString()).getAsJsonObject().get("id").getAsString());
        assertEquals("18", bridge.getAntiAddictionAgeRange());

        XDCallback cb = XDSDK.getCallback();
        // A null user turns success into LoginFailed with "登录失败 用户信息是空" as errorMsg; result is
        // empty for each failure kind checked here.
        cb.onLoginSuccess(null);
        assertLast(XDCallbackType.LoginFailed, "", "登录失败 用户信息是空");
        cb.onInitFailed("boom");
        assertLast(XDCallbackType.InitFail, "", "boom");
        cb.onLoginCanceled();
        assertLast(XDCallbackType.LoginCancel, "", "");
        cb.onInterruptRealName();
        assertLast(XDCallbackType.InterruptByRealName, "", "");
        // XDCore's codes, as the account module sends them
        XDCore.sendCallbackMessage(10011, "m");
        assertLast(XDCallbackType.LoginFailed, "", "m");
        XDCore.sendCallbackMessage(10014, "switch account");
        assertLast(XDCallbackType.SwitchAccount, "", "");
        XDCore.sendCallbackMessage(36865, "");
        assertLast(XDCallbackType.LogoutSucceed, "", "");
        XDCore.sendCallbackMessage(4097, "TapTap");
        assertLast(XDCallbackType.UserStateChangeCodeBindSuccess, "{\"platform\":\"TapTap\"}", "");
        XDCore.sendCallbackMessage(4098, "Guest");
        assertLast(XDCallbackType.UserStateChangeCodeUnBindSuccess, "{\"platform\":\"Guest\"}", "");
        int count = messages.size();
        // Code 1 has no mapping, so neither path adds a message.
        XDCore.sendCallbackMessage(1, "x");
        cb.onUserStatusChanged(1, "x");
        assertEquals(count, messages.size());

        ShadowLog.clear();
        // trackRole logs the server and the level but not the role name, and an event without
        // properties logs "{}"; XDTrackerManager's event shows its map as JSON.
        bridge.trackUser("u1");
        bridge.trackRole("s1", "r1", "role", 3);
        bridge.trackEvent("ev");
        XDTrackerManager.getInstance().trackEvent("ev2", Map.of("level", 3));
        bridge.enterGame();
        bridge.leaveGame();
        assertEquals(List.of("setUser u1", "setServer s1", "setLevel 3", "trackEvent ev {}", "trackEvent ev2 {\"level\":3}"),
                logs("TapDB"));
        assertEquals(List.of("enterGame", "leaveGame"), logs("AntiAddictionUIKit"));
        assertEquals("6.0.0", bridge.getSDKVersionName());

        // report opens the "Report Dialog" fragment with a URL whose query carries the user id,
        // the role name and the server name.
        bridge.report("u1", "role", "srv");
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("Report Dialog") != null);
        assertEquals("http://api-test.example/report?userId=u1&roleName=role&serverName=srv",
                activity.getFragmentManager().findFragmentByTag("Report Dialog").getArguments().getString("url"));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
