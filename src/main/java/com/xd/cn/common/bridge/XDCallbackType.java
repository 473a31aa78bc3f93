/*
 * Gives each bridge callback kind a fixed int from 0 to 10, which getValue returns; the ints equal
 * declaration order, but only getValue is pinned per constant.
 */
package com.xd.cn.common.bridge;

/**
 * The "type" value of each bridge message.
 */
public enum XDCallbackType {
    InitSuccess(0),
    InitFail(1),
    LoginSucceed(2),
    LoginFailed(3),
    LoginCancel(4),
    LogoutSucceed(5),
    AgreeProtocol(6),
    SwitchAccount(7),
    InterruptByRealName(8),
    UserStateChangeCodeBindSuccess(9),
    UserStateChangeCodeUnBindSuccess(10);

    private final int value;

    XDCallbackType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
