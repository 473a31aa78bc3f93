/*
 * Response of the session-token request, one public field.
 */
package com.xd.cn.account.entity;

public class TapSessionToken {
    public String sessionToken;
}
