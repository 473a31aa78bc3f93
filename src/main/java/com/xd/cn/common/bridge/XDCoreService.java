/*
 * Bridge contract for the core SDK: a BridgeCallback is registered for results, initSDK starts it
 * for an activity, client id and orientation, and the remaining calls report user, role, session
 * and event data or return strings.
 */
package com.xd.cn.common.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;

public interface XDCoreService {
    void setCallback(BridgeCallback callback);

    void initSDK(Activity activity, String clientId, int orientation);

    boolean isInitialized();

    void report(String userId, String roleName, String serverName);

    void trackUser(String userName);

    void trackRole(String serverId, String roleId, String roleName, int level);

    void trackAchievement();

    void eventCompletedTutorial();

    void eventCreateRole();

    String getSDKVersionName();

    void enterGame();

    void leaveGame();

    String getAntiAddictionAgeRange();

    void trackEvent(String eventName);
}
