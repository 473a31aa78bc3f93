/*
 * Read-only holder of a kid and a MAC key, exposed only through getters.
 */
package com.xd.cn.common.bean;

public class XDAccessToken {
    private String kid;
    private String macKey;

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }
}
