/*
 * One entry of the account's bind list: login type number, display name and status.
 */
package com.xd.cn.account.bean;

public class BindItemBean {
    public int loginType;
    public String loginName;
    /**
     * 1 bound, 0 not bound.
     */
    public int status;
}
