/*
 * Drives the dialog shown when real-name entry is left. After init against AccountServer and a
 * stored user, it arms the anti-addiction service to answer with the real-name-left code and
 * starts the service through IscServiceManager. It then tries the dialog's buttons in turn. The
 * expectations are an interruptRealName callback and the user id in the tips, a customer service
 * web page from the report button, a new check ending in loginSuccess from the return button, and
 * a cleared stored user from the switch button.
 */
package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tds.common.isc.IscServiceManager;
import com.xd.cn.TestSupport;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.ProtocolUtils;
import com.xd.cn.common.utils.SP;
import com.xd.cn.stub.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The anti-addiction service reports that real-name entry was left. */
@RunWith(RobolectricTestRunner.class)
public class RealNameExitTest {
    private final AccountServer server = AccountServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void exitDialogReportReturnAndSwitch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both protocol versions are stored before init, so initSDK shows no consent dialog and
        // goes straight to initSuccess.
        SP.init(activity);
        ProtocolUtils.saveProtocolVersion("用户协议", 1);
        ProtocolUtils.saveProtocolVersion("隐私政策", 1);
        RecordingCallback callback = new RecordingCallback();
        XDSDK.setCallback(callback);
        XDSDK.initSDK(activity, new XDConfig.Builder().setClientId("demo-client").build());
        TestSupport.waitFor(() -> callback.events.contains("initSuccess"));
        // Stores user 10042 as the current user; the later tips text and loginSuccess event both
        // carry this id.
        GlobalUserStore.INSTANCE.saveXDUser(new Gson().fromJson("{\"id\":\"10042\",\"loginTypeValue\":2}", XDUser.class));

        DialogFragment dialog = leaveRealName(activity);
        assertTrue(callback.events.contains("interruptRealName"));
        TextView tips = dialog.getDialog().findViewById(R.id.tv_content_tips);
        // The tips text is expected to hold the id followed by two spaces.
        assertTrue(tips.getText().toString().contains("10042  "));

        dialog.getDialog().findViewById(R.id.btn_go_report_center).performClick();
        // Waits for both the fragment and its view, since the view is created after the fragment
        // is added.
        TestSupport.waitFor(() -> dialog.getChildFragmentManager().findFragmentByTag("Customer Service Dialog") != null
                && dialog.getChildFragmentManager().findFragmentByTag("Customer Service Dialog").getView() != null);
        ViewGroup web = (ViewGroup) dialog.getChildFragmentManager().findFragmentByTag("Customer Service Dialog").getView();
        // The WebView is expected at child index 1 of the fragment's root, with the report page as
        // its last loaded URL.
        assertEquals("http://api-test.example/report", shadowOf((WebView) web.getChildAt(1)).getLastLoadedUrl());

        // return: the anti-addiction service starts again through ISC and now passes
        dialog.getDialog().findViewById(R.id.btn_return_real_name).performClick();
        // The armed REAL_NAME_LEFT answer was used up, so the restarted check passes and logs the
        // stored user in.
        TestSupport.waitFor(() -> callback.events.contains("loginSuccess 10042") && !dialog.isAdded());

        // A second armed exit opens a fresh dialog for the switch path.
        DialogFragment again = leaveRealName(activity);
        again.getDialog().findViewById(R.id.tv_switch_account_button).performClick();
        TestSupport.waitFor(() -> callback.events.contains("switchAccount") && !again.isAdded());
        assertNull(GlobalUserStore.INSTANCE.getXDUser());
    }

    /**
     * Arms one REAL_NAME_LEFT answer, starts the service by name through ISC, and returns the
     * dialog once it is showing.
     */
    private static DialogFragment leaveRealName(Activity activity) throws Exception {
        AntiAddictionUIKit.answerNextWithRealNameLeft();
        IscServiceManager.service("XDAccount").method("startUpAntiAddiction").call(activity);
        TestSupport.waitFor(() -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogExitRealNameConfirm");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogExitRealNameConfirm");
    }
}
