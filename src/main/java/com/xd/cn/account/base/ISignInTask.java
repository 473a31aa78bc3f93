/*
 * A runnable sign-in with a release step and a hook for activity results.
 */
package com.xd.cn.account.base;

import android.content.Intent;

public interface ISignInTask {
    void login();

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
