/*
 * Records each XDCallback event as a short string, with its values, in a list that tests can poll
 * and compare.
 */
package com.xd.cn.common;

import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.bean.XDUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: an XDCallback that records each event as text. */
public class RecordingCallback implements XDCallback {
    /**
     * Copy-on-write, so events added on SDK threads are safe to read while the test thread polls.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public void onInitSuccess() { events.add("initSuccess"); }
    public void onInitFailed(String msg) { events.add("initFailed " + msg); }
    /**
     * A null user is recorded as "loginSuccess null" instead of throwing.
     */
    public void onLoginSuccess(XDUser user) { events.add("loginSuccess " + (user == null ? null : user.getId())); }
    public void onLoginFailed(String msg) { events.add("loginFailed " + msg); }
    public void onLoginCanceled() { events.add("loginCanceled"); }
    public void onLogoutSucceed() { events.add("logout"); }
    public void onProtocolAgreed() { events.add("protocolAgreed"); }
    public void onSwitchAccount() { events.add("switchAccount"); }
    public void onInterruptRealName() { events.add("interruptRealName"); }
    public void onUserStatusChanged(int code, String msg) { events.add("userStatus " + code + " " + msg); }
}
