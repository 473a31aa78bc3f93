/*
 * Texts of the protocol prompt sent with the server config.
 */
package com.xd.cn.common.entities;

public class ProtocolTipsInfo {
    public String title;
    public String content;
    public String linkTip;
    public String notAgree;
}
