/*
 * Empty body type for the bind and unbind responses.
 */
package com.xd.cn.account.bean;

public class BindStatusBean {
}
