/*
 * One bind entry from the server config, with canUnBind sent as an int.
 */
package com.xd.cn.common.entities;

public class BindEntriesConfig {
    public String entryName;
    public int canUnBind;
}
