// Stand-in for the engine at the start: launches TaptapLauncher in Robolectric and plays the engine with the
// arguments the launcher handed it. Run it by name (see the README); it prints each step and asserts nothing.
// -Dlaunch.url=sce://launch?id=42  start intent data;  -Dcmd=...  the intent's "cmd" extra;
// -Dstandalone=false  ignore taptap_standalone and take the SDK path (account server stand-in).
package com.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sdk.taptap.TaptapLauncher;
import com.taptap.sdk.TapLoginHelper;
import com.xd.cn.TestSupport;
import com.xd.cn.common.R;
import com.xd.cn.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EngineStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaptapLauncher.class);
        String url = System.getProperty("launch.url");
        if (url != null && url.length() > 0) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        String cmd = System.getProperty("cmd");
        if (cmd != null && cmd.length() > 0) {
            intent.putExtra("cmd", cmd);
        }
        System.out.println("[start] TaptapLauncher, data=" + intent.getData() + " cmd=" + cmd);
        TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class, intent).setup().get();

        List<String> args = engineArguments();
        System.out.println("[engine] arguments: " + args);
        Map<String, String> values = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            values.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
        }
        if (!"Taptap".equals(values.get("-SDK"))) {
            System.out.println("[engine] no -SDK=Taptap among the arguments: nothing to sign in with");
            return;
        }
        boolean standalone = values.containsKey("taptap_standalone")
                && !"false".equals(System.getProperty("standalone"));
        String clientId = values.get("taptap_client_id");
        AccountServer server = null;
        if (!standalone) {
            server = AccountServer.start();
            System.out.println("[start] account server stand-in on 127.0.0.1:" + server.port() + " (JVM http proxy)");
            if (!hasConfig(clientId)) {
                System.out.println("[start] the server stand-in has no config for client '" + clientId
                        + "': using 'demo-client' instead");
                clientId = "demo-client";
            }
        }

        System.out.println("[engine] setTaptapStandalone(" + standalone + ")");
        launcher.setTaptapStandalone(standalone);
        System.out.println("[engine] setTaptapClientToken(" + values.get("taptap_client_token") + ")");
        launcher.setTaptapClientToken(values.get("taptap_client_token"));
        System.out.println("[engine] setTaptapServerUrl(" + values.get("taptap_server_url") + ")");
        launcher.setTaptapServerUrl(values.get("taptap_server_url"));
        System.out.println("[engine] initSDK(" + clientId + ")");
        launcher.initSDK(clientId);
        if (!standalone) {
            TestSupport.waitFor(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return initResult() != null || agreeButton() != null;
                }
            });
            View agree = agreeButton();
            if (agree != null) {
                System.out.println("[user] consent dialog (DialogProtocolAskAgree) shows: pressing agree");
                agree.performClick();
            }
            TestSupport.waitFor(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return initResult() != null;
                }
            });
            System.out.println("[app] TaptapLauncher: " + initResult());
        }

        final int before = ShadowSDKAdaptor.received.size();
        System.out.println("[engine] loginSDK()");
        launcher.loginSDK();
        TestSupport.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowSDKAdaptor.received.size() > before;
            }
        });
        System.out.println("[engine] received: " + ShadowSDKAdaptor.received.subList(before, ShadowSDKAdaptor.received.size()));
        System.out.println("[engine] getUserID() = '" + launcher.getUserID() + "', getUserName() = '" + launcher.getUserName() + "'");

        System.out.println("[engine] logoutSDK()");
        launcher.logoutSDK();
        ShadowLooper.idleMainLooper();
        System.out.println("[engine] after logout: getUserID() = '" + launcher.getUserID() + "', TapTap access token "
                + (TapLoginHelper.getCurrentAccessToken() == null ? "cleared" : "kept"));
        if (server != null) {
            server.stop();
        }
    }

    /** The arguments SDLActivity logged as the engine's start ("start [..] args [a, b, ..]"). */
    private static List<String> engineArguments() {
        String message = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDLActivity")) {
            message = item.msg;
        }
        int at = message.indexOf(" args [");
        if (at < 0) {
            return Arrays.asList(new String[0]);
        }
        return Arrays.asList(message.substring(at + 7, message.lastIndexOf(']')).split(", "));
    }

    private static boolean hasConfig(String clientId) throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                AccountServer.class.getResourceAsStream("server-config.json"), StandardCharsets.UTF_8)) {
            JsonObject configs = JsonParser.parseReader(in).getAsJsonObject();
            return clientId != null && configs.has(clientId);
        }
    }

    /** The launcher's log line on the init result, or null before it. */
    private static String initResult() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TaptapLauncher")) {
            if (item.msg.startsWith("init success") || item.msg.startsWith("sdk init faild")) {
                return item.msg;
            }
        }
        return null;
    }

    private static View agreeButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return dialog.findViewById(R.id.btn_agree);
    }
}
