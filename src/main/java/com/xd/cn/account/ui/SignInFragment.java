/*
 * Keeps one ISignInTask for a fragment, forwards activity results to it, runs its login on the
 * main thread when start is called, and releases it in destroy, which onDestroy also calls.
 */
package com.xd.cn.account.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xd.cn.account.base.ISignInLifecycle;
import com.xd.cn.account.base.ISignInTask;

public class SignInFragment extends Fragment implements ISignInLifecycle {
    public static final String TAG = "XD_" + SignInFragment.class.getSimpleName();
    private ISignInTask mSignIn;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    /**
     * Replaces any current task without releasing it.
     */
    public void updateSignInTask(ISignInTask task) {
        mSignIn = task;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The task sees the result before the framework's default handling runs.
        if (mSignIn != null) mSignIn.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    public void start() {
        if (mSignIn == null) return;
        // Posting delays login until the main looper runs the message, even when start is already
        // called on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // destroy may have dropped the task before this runs.
                if (mSignIn != null) mSignIn.login();
            }
        });
    }

    /**
     * Nulling the field after release makes a second call do nothing.
     */
    public void destroy() {
        if (mSignIn != null) {
            mSignIn.release();
            mSignIn = null;
        }
    }
}
