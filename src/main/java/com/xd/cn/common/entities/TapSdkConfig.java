/*
 * Tap SDK settings from the server config: client id, token and server URL.
 */
package com.xd.cn.common.entities;

public class TapSdkConfig {
    public String clientId;
    public String clientToken;
    public String serverUrl;
}
