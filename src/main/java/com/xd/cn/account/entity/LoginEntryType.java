/*
 * Entry types with the number sent to the server and a display name; DEFAULT's -1 stands for no
 * type, as in AuthorizationPreferenceImpl's current-type key.
 */
package com.xd.cn.account.entity;

public enum LoginEntryType {
    DEFAULT(-1, "Default"),
    TAP_TAP(1, "TapTap"),
    GUEST(2, "Guest"),
    APPLE(3, "Apple");

    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
