/*
 * Exercises small helpers in one pass after SP is initialised with the application. It covers
 * PrivacyUtils consent records, FirebaseConfig per-id flags, AppUtils package lookup,
 * SimpleLocalBroadcastManager delivery, XDTrackerManager payment logging under the TapDB tag, and
 * ApiHelper rebuilding Skynet's Retrofit clients.
 */
package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taptap.skynet.Skynet;
import com.xd.cn.common.firebase.FirebaseConfig;
import com.xd.cn.common.net.rest.ApiHelper;
import com.xd.cn.common.tracker.XDTrackerManager;
import com.xd.cn.common.utils.AppUtils;
import com.xd.cn.common.utils.PrivacyUtils;
import com.xd.cn.common.utils.SP;
import com.xd.cn.common.utils.SimpleLocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The utilities that nothing inside the app calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void utilities() {
        Application app = RuntimeEnvironment.getApplication();
        SP.init(app);

        // Nothing has been claimed yet, so the dialog is needed.
        assertTrue(PrivacyUtils.needPopPrivacyDialog("g1", "a1", "t", "p", "c"));
        PrivacyUtils.claimPrivacy("g1", "a1", "t", "p", "c");
        // Claiming with the same five values turns the dialog off for exactly those values.
        assertFalse(PrivacyUtils.needPopPrivacyDialog("g1", "a1", "t", "p", "c"));
        // Changing only the third value makes the dialog needed again.
        assertTrue(PrivacyUtils.needPopPrivacyDialog("g1", "a1", "t2", "p", "c"));
        // An empty first value is expected to give false.
        assertFalse(PrivacyUtils.needPopPrivacyDialog("", "a1", "t2", "p", "c"));

        FirebaseConfig.getInstance().enableFirebaseMessage("42", true);
        assertTrue(FirebaseConfig.getInstance().isFirebaseMessageEnabled("42"));
        assertFalse(FirebaseConfig.getInstance().isFirebaseMessageEnabled("43"));

        assertTrue(AppUtils.checkApkExist(app, app.getPackageName()));
        assertFalse(AppUtils.checkApkExist(app, "no.such.app"));

        List<String> received = new ArrayList<>();
        SimpleLocalBroadcastManager manager = SimpleLocalBroadcastManager.getBroadCastManager("t");
        // Managers are cached per name, so the same name returns the same instance.
        assertSame(manager, SimpleLocalBroadcastManager.getBroadCastManager("t"));
        manager.registerReceiver((int type, Map<String, Object> params) -> received.add(type + " " + params));
        // The one-argument send delivers an empty map, shown as "{}".
        manager.sendBroadcast(1);
        manager.sendBroadcast(2, Map.of("k", "v"));
        manager.unRegisterReceiver();
        // After unregistering, the third broadcast is dropped, leaving two entries.
        manager.sendBroadcast(3);
        assertEquals(List.of("1 {}", "2 {k=v}"), received);

        XDTrackerManager.getInstance().init(true);
        // The log is cleared after init so that only the tracking calls are counted.
        ShadowLog.clear();
        XDTrackerManager.getInstance().trackPaymentSuccess("p1", "1.5", "o1", "CNY");
        XDTrackerManager.getInstance().trackPurchaseEvent("o2", "p2", "3", "CNY", "1");
        // Only trackPaymentSuccess logs under TapDB; trackPurchaseEvent adds no line there.
        assertEquals(1, ShadowLog.getLogsForTag("TapDB").size());
        // Order id comes before product id, and "1.5" becomes 150, the amount times 100.
        assertEquals("onCharge o1 p1 150 CNY ", ShadowLog.getLogsForTag("TapDB").get(0).msg);

        // Both named Retrofit clients take the new base URL; the finally block restores the test
        // URL so later tests still reach api-test.example.
        ApiHelper.resetRetrofit(app, "http://other.example", "demo-client", "demo");
        try {
            assertEquals("http://other.example/", Skynet.getInstance().getRetrofit("tds").baseUrl().toString());
            assertEquals("http://other.example/",
                    Skynet.getInstance().getRetrofit("xd-cn_retrofit_without_device_info").baseUrl().toString());
        } finally {
            ApiHelper.resetRetrofit(app, "http://api-test.example", "demo-client", "demo");
        }
    }
}
