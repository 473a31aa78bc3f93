/*
 * Declares the contract a login SDK launcher fulfils: init, login, logout and uninit hooks, plus
 * native methods that report each result code back to native code.
 */
package com.sdk;

import com.github.welnerix.launcher.CELauncher;

public abstract class SDKAdaptor extends CELauncher {
    public native void nativeInitResult(int code);
    public native void nativeExitResult(int code);
    public native void nativeLoginResult(int code,String info);
    public native void nativeLogoutResult(int code);

    public abstract void initSDK(String clientId);

    public abstract void loginSDK();

    public abstract void logoutSDK();

    public abstract void uninitSDK();

    public void setSilentLoginSDK(boolean enabled) {}
}
