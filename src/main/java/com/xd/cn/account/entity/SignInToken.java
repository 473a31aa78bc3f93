/*
 * Third-party credential for one login type, serialized whole by Gson for preferences and request
 * bodies; only the type has a getter.
 */
package com.xd.cn.account.entity;

public class SignInToken {
    private int loginType;
    private String token;
    private String secret;

    public SignInToken(int loginType, String token, String secret) {
        this.loginType = loginType;
        this.token = token;
        this.secret = secret;
    }

    public int getLoginType() {
        return loginType;
    }
}
