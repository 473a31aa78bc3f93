/*
 * Holds the logged-in account. Id and name can only be read here. Login type (in string and int
 * form) and the access token can be set after creation. Only the int login type also has a getter.
 */
package com.xd.cn.common.bean;

public class XDUser {
    private String id;
    private String name;
    private String loginType;
    private int loginTypeValue;
    private XDAccessToken accessToken;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLoginTypeValue() {
        return loginTypeValue;
    }

    public void setLoginTypeValue(int loginTypeValue) {
        this.loginTypeValue = loginTypeValue;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setAccessToken(XDAccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
