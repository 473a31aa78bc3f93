/*
 * Runs SDK start-up in a fixed order: local stores, Skynet, trackers and anti-addiction
 * synchronously, then an asynchronous server-config request whose answer inits the account module
 * through ISC and, if some protocol needs consent, shows a consent dialog before init is reported
 * done. State is static and shared: sCallback, read at each event; sActivity, used later for
 * dialogs; and sInitialized, true only after finishInit. setCallback has to come before initSDK
 * for the init results to be heard, and report works only after the config has arrived.
 */
package com.xd.cn.common;

import android.app.Activity;
import android.net.Uri;

import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.skynet.Skynet;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.Lang;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.net.HostManager;
import com.xd.cn.common.net.rest.ApiHelper;
import com.xd.cn.common.net.rest.CommonApi;
import com.xd.cn.common.net.rest.SkynetInitiator;
import com.xd.cn.common.tracker.XDTrackerManager;
import com.xd.cn.common.ui.DialogExitRealNameConfirm;
import com.xd.cn.common.ui.DialogProtocolAskAgree;
import com.xd.cn.common.utils.GUIDHelper;
import com.xd.cn.common.utils.ProtocolUtils;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.SP;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.widget.WebViewDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The SDK's static facade: keeps the XDCallback, the activity it was inited with and the init state.
 */
public class XDSDK {
    /**
     * Name of the Skynet client used only for the server-config request below.
     */
    private static final String NO_DEVICE_INFO_CLIENT = "xd-cn_retrofit_without_device_info";

    private static XDCallback sCallback;
    private static Activity sActivity;
    private static boolean sInitialized;

    /**
     * Callbacks are checked for null at each event, so events raised before this call are dropped,
     * not queued.
     */
    public static void setCallback(XDCallback callback) {
        sCallback = callback;
    }

    /**
     * Package-private; XDCore reads the callback through it.
     */
    static XDCallback getCallback() {
        return sCallback;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Sets up the stores and the network, fetches the server config, inits the account module
     * through ISC, asks for consent to changed protocols, then reports onInitSuccess.
     */
    public static void initSDK(final Activity activity, XDConfig config) {
        sActivity = activity;
        // Reset on every call, so a repeated initSDK reports not initialized until its own config
        // round finishes.
        sInitialized = false;
        // Everything up to the config request runs on the caller's thread.
        SP.init(activity);
        Res.INSTANCE.init(activity, Lang.langDefToLocale());
        GUIDHelper.INSTANCE.init(activity, config.getClientId());
        GlobalUserStore.INSTANCE.init();
        HostManager.app = activity.getApplication();
        ApiHelper.initSkynet(activity, config);
        XDTrackerManager.getInstance().init(true);
        AntiAddictionUIKit.init(activity, config.getClientId(), new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extras) {
                // PASSED reports login success with the stored user; REAL_NAME_LEFT shows an exit
                // confirmation on the latest init activity and reports the interruption; other
                // codes are only logged.
                if (code == AntiAddictionUIKit.PASSED) {
                    if (sCallback != null) {
                        sCallback.onLoginSuccess(GlobalUserStore.INSTANCE.getXDUser());
                    }
                } else if (code == AntiAddictionUIKit.REAL_NAME_LEFT) {
                    new DialogExitRealNameConfirm().show(sActivity.getFragmentManager(), "DialogExitRealNameConfirm");
                    if (sCallback != null) {
                        sCallback.onInterruptRealName();
                    }
                } else {
                    TDSLogger.w("anti-addiction answered " + code);
                }
            }
        });
        // The request carries the client id, runs on an io thread and answers on the main thread,
        // where dialogs can be shown.
        Skynet.getInstance().getRetrofit(NO_DEVICE_INFO_CLIENT).create(CommonApi.class)
                .getServerConfig(config.getClientId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<ServerConfig>(new Callback<ServerConfig>() {
                    @Override
                    public void onCallback(ServerConfig data, XDError error) {
                        // A null config counts as failure just as an error does, reported as
                        // "empty server config"; sInitialized stays false.
                        if (error != null || data == null) {
                            String msg = error != null ? error.getMessage() : "empty server config";
                            TDSLogger.e("init failed: " + msg);
                            if (sCallback != null) {
                                sCallback.onInitFailed(msg);
                            }
                            return;
                        }
                        // Stored before continuing, so the user centre and report can read it.
                        GlobalConfigStore.INSTANCE.setServerConfig(data);
                        onServerConfig(activity, data);
                    }
                }));
    }

    private static void onServerConfig(Activity activity, ServerConfig config) {
        try {
            // An ISC failure is only logged; init carries on to the consent check.
            IscServiceManager.service("XDAccount").method("init").call(activity);
        } catch (IscException e) {
            TDSLogger.e("XDAccount init failed: " + e.getMessage());
        }
        List<ProtocolBean> needConsent = new ArrayList<>();
        ProtocolUtils.checkProtocolState(config.protocols, needConsent, new HashMap<String, String>());
        // With nothing to consent to, init finishes at once and no dialog appears.
        if (needConsent.isEmpty()) {
            finishInit();
            return;
        }
        DialogProtocolAskAgree.newInstance(needConsent, config.protocolTipsInfo, new CallbackStub<Boolean>() {
            @Override
            public void onCallback(Boolean data, XDError error) {
                // Whatever Boolean the dialog passes, its callback reports onProtocolAgreed and
                // then finishes init.
                if (sCallback != null) {
                    sCallback.onProtocolAgreed();
                }
                finishInit();
            }
        }).show(activity.getFragmentManager(), "DialogProtocolAskAgree");
    }

    private static void finishInit() {
        // The flag is set before onInitSuccess, so the callback already sees isInitialized as
        // true.
        sInitialized = true;
        if (sCallback != null) {
            sCallback.onInitSuccess();
        }
    }

    /**
     * Opens the config's report page with the user, role and server as query parameters.
     */
    public static void report(String userId, String roleName, String serverName) {
        ServerConfig config = GlobalConfigStore.INSTANCE.getServerConfig();
        // Both the config and an init activity are needed; before the config arrives, the call
        // logs and returns.
        if (config == null || sActivity == null) {
            TDSLogger.e("report before init");
            return;
        }
        // Values are percent-encoded by the builder; a role name "A B" becomes roleName=A%20B,
        // appended to the config's report URL.
        String url = Uri.parse(config.reportUrl).buildUpon()
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("roleName", roleName)
                .appendQueryParameter("serverName", serverName)
                .build().toString();
        // Shown on the activity of the latest initSDK, not on the caller's current one.
        WebViewDialogFragment.newInstance("客服", url).show(sActivity.getFragmentManager(), "Report Dialog");
    }

    public static void trackUser(String userId) {
        XDTrackerManager.getInstance().trackUser(userId);
    }

    public static void trackRole(String serverId, String roleId, String roleName, int level) {
        // Arguments are passed in a different order: role id and name first, then server id and
        // level.
        XDTrackerManager.getInstance().trackUser(roleId, roleName, serverId, level);
    }

    public static void trackAchievement() {
        XDTrackerManager.getInstance().trackAchievement();
    }

    public static void eventCompletedTutorial() {
        XDTrackerManager.getInstance().eventCompletedTutorial();
    }

    public static void eventCreateRole() {
        XDTrackerManager.getInstance().eventCreateRole();
    }

    public static void trackEvent(String eventName) {
        XDTrackerManager.getInstance().trackEvent(eventName);
    }

    public static String getVersionName() {
        // Constant from SkynetInitiator, not read from the host app.
        return SkynetInitiator.SDK_VERSION_NAME;
    }

    public static void enterGame() {
        // enterGame and leaveGame forward straight to AntiAddictionUIKit.
        AntiAddictionUIKit.enterGame();
    }

    public static void leaveGame() {
        AntiAddictionUIKit.leaveGame();
    }

    public static int getAntiAddictionAgeRange() {
        return AntiAddictionUIKit.getAgeRange();
    }
}
