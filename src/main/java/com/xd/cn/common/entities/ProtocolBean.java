/*
 * One protocol entry from the server config: name, int version, key and link.
 */
package com.xd.cn.common.entities;

public class ProtocolBean {
    public String name;
    public int version;
    public String key;
    public String link;
}
