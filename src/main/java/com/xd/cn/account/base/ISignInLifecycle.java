package com.xd.cn.account.base;

/**
 * Marks the headless fragment that hosts a sign-in task.
 */
public interface ISignInLifecycle {
}
