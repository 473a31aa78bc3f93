/*
 * Bridges the XD SDK to a cross-language caller. Most methods pass their arguments straight to the
 * static XDSDK calls, some after logging them. setCallback installs one XDCallback that turns each
 * SDK event into a JSON message and hands it to the given BridgeCallback through processCallback.
 * An XDCallbackType value sets each message's type, and result carries any event data as JSON
 * text.
 */
package com.xd.cn.common.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.entities.TapSdkConfig;
import com.xd.cn.common.global.GlobalConfigStore;

import java.util.HashMap;
import java.util.Map;

public class XDCoreServiceImpl implements XDCoreService {
    private final static String TAG = XDCoreService.class.getSimpleName();
    @Override
    public void setCallback(final BridgeCallback callback) {
        // Every event below reports through processCallback, with an empty string in whichever of
        // result and errorMsg does not apply.
        XDSDK.setCallback(new XDCallback() {
            @Override
            public void onInitSuccess() {
                // A successful SDK init is still reported as InitFail when the stored server
                // config or its tapSdkConfig is missing, so an InitSuccess message always carries
                // both values.
                ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();

                TapSdkConfig tapSdkConfig = null;
                if(serverConfig!=null){
                    tapSdkConfig = serverConfig.tapSdkConfig;
                }

                if(serverConfig == null || tapSdkConfig==null){
                    processCallback(callback, XDCallbackType.InitFail, "", "Android tapSdkConfig error");
                    return;
                }
                // The result is the JSON text of an object holding channel and tapSdkConfig,
                // serialized by BridgeJsonHelper.
                Map<String, Object> map = new HashMap<String, Object>(2);
                map.put("channel",serverConfig.channel);
                map.put("tapSdkConfig",tapSdkConfig);
                String jsonStr = BridgeJsonHelper.object2JsonString(map);
                processCallback(callback, XDCallbackType.InitSuccess, jsonStr, "");
            }

            @Override
            public void onInitFailed(String msg) {
                processCallback(callback, XDCallbackType.InitFail, "", msg);
            }

            @Override
            public void onLoginSuccess(XDUser user) {
                // A null user is reported as LoginFailed with a fixed message, and logged, instead
                // of as a success with no data.
                if(user !=null){
                    final Gson gson = new Gson();
                    final String xdJsonStr = gson.toJson(user);
                    processCallback(callback, XDCallbackType.LoginSucceed, xdJsonStr, "");
                }
                else{
                    processCallback(callback, XDCallbackType.LoginFailed, "", "登录失败 用户信息是空");
                    Log.e("XDSDK LOG: ","onLoginSuccess XDUser 是空");
                }

            }

            @Override
            public void onLoginFailed(String msg) {
                processCallback(callback, XDCallbackType.LoginFailed, "", msg);
            }

            @Override
            public void onLoginCanceled() {
                processCallback(callback, XDCallbackType.LoginCancel, "", "");
            }

            @Override
            public void onLogoutSucceed() {
                processCallback(callback, XDCallbackType.LogoutSucceed, "", "");
            }

            @Override
            public void onProtocolAgreed() {
                processCallback(callback, XDCallbackType.AgreeProtocol, "", "");
            }

            @Override
            public void onSwitchAccount() {
                processCallback(callback, XDCallbackType.SwitchAccount, "", "");
            }

            @Override
            public void onInterruptRealName() {
                processCallback(callback, XDCallbackType.InterruptByRealName, "", "");
            }

            @Override
            public void onUserStatusChanged(int status,String platform) {
                // Both bind and unbind messages carry the platform in result, as a JSON object
                // with a single platform key.
                Map<String, String> map = new HashMap<String, String>(1);
                map.put("platform",platform);
                String jsonStr = BridgeJsonHelper.object2JsonString(map);
                // 4097: bind success, 4098: unbind success
                if(status == 4097){
                    processCallback(callback, XDCallbackType.UserStateChangeCodeBindSuccess, jsonStr, "");
                }
                else if (status == 4098) {
                    processCallback(callback, XDCallbackType.UserStateChangeCodeUnBindSuccess, jsonStr, "");
                }
                else{
                    // Any other status is only logged, and the bridge callback gets no message for
                    // it.
                    Log.e("XDSDKCommon", "onUserStatusChanged 出错 "+platform);

                }

            }
        });
    }

    @Override
    public void initSDK(Activity activity, String clientId, int orientation) {
        // Orientation is passed through unchecked; XDConfig names 0 as landscape and 1 as
        // portrait.
        XDSDK.initSDK(activity,new XDConfig.Builder()
                .setClientId(clientId)
                .setOrientation(orientation)
                .build());
    }

    @Override
    public boolean isInitialized() {
        return XDSDK.isInitialized();
    }

    @Override
    public void report(String userId, String roleName, String serverName) {
        Log.i(TAG, "report:" + userId + " roleId:" + roleName + " roleName:" + serverName);
        XDSDK.report(userId, roleName,serverName);
    }
    @Override
    public void trackUser(String userName) {
        Log.i(TAG, "trackUser:" + userName);

        XDSDK.trackUser(userName);
    }

    @Override
    public void trackRole(String serverId, String roleId, String roleName,int level) {
        Log.i(TAG, "trackUser:" + serverId + " roleId:" + roleId + " roleName:" + roleName + " level:" + level);

        XDSDK.trackRole(serverId,roleId,roleName,level);
    }

    @Override
    public void trackAchievement() {
        Log.i(TAG, "trackAchievement");

        XDSDK.trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        Log.i(TAG, "eventCompletedTutorial");

        XDSDK.eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        Log.i(TAG, "eventCreateRole");

        XDSDK.eventCreateRole();
    }
    @Override
    public String getSDKVersionName() {
        Log.i(TAG, "getTDSGlobalSDKVersion");
        return  XDSDK.getVersionName();
    }
    @Override
    public void enterGame() {
        XDSDK.enterGame();
    }
    @Override
    public void leaveGame() {
        XDSDK.leaveGame();
    }

    @Override
    public String getAntiAddictionAgeRange() {
        // Appending an empty string turns the SDK's value into text for the bridge.
        return XDSDK.getAntiAddictionAgeRange()+"";
    }
    @Override
    public void trackEvent(String eventName) {
        Log.i(TAG, "eventName:" + eventName);

        XDSDK.trackEvent(eventName);
    }


    /**
     * Builds a JSON object that always has a cancel flag and adds error, holding an error_msg
     * entry, only when msg is non-empty. For example, ("", true) gives {"cancel":true}, while
     * ("denied", false) gives cancel false plus error.error_msg "denied".
     */
    private String constructorShareCallbackForBridge(String msg,boolean isCanceled) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(msg)) {
            Map<String, String> errorMap = new HashMap<String, String>();
            errorMap.put("error_msg", msg);
            resultMap.put("error", errorMap);
        }
        resultMap.put("cancel", isCanceled);
        return BridgeJsonHelper.object2JsonString(resultMap);
    }

    /**
     * Wraps one event as an object with type, result and errorMsg, using type.getValue() as the
     * type. Because result is already JSON text, it is sent as a string inside this object rather
     * than as a nested object, so the receiver must parse it a second time.
     */
    private void processCallback(BridgeCallback callback, XDCallbackType type, String result, String errorMsg) {
        Map<String, Object> map = new HashMap<String, Object>(3);
        map.put("type", type.getValue());
        map.put("result", result);
        map.put("errorMsg", errorMsg);
        callback.onResult(BridgeJsonHelper.object2JsonString(map));
    }

}
