/*
 * Picks a fragment manager, makes sure one SignInFragment is attached to it, then builds the
 * sign-in task for the entry type and hands it to that fragment to run; only TAP_TAP and GUEST get
 * a task.
 */
package com.xd.cn.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.GuestSignInImpl;
import com.xd.cn.account.impl.TapTapSignInImpl;
import com.xd.cn.account.ui.SignInFragment;

/**
 * Runs one third-party authorization inside a headless SignInFragment added to the activity's or
 * the fragment's child FragmentManager.
 */
public class AuthorizationTask {
    private Activity mActivity;
    private Fragment mFragment;

    public AuthorizationTask(Activity activity) {
        this.mActivity = activity;
    }

    public AuthorizationTask(Fragment fragment) {
        this.mFragment = fragment;
    }

    public void signIn(LoginEntryType type, AuthorizationSaveThirdTokenStub callback) {
        ISignInTask task;
        // When built with a fragment, its child manager is used, so the sign-in fragment lives and
        // goes with that fragment; otherwise the activity's manager is used.
        FragmentManager manager = mFragment != null ? mFragment.getChildFragmentManager() : mActivity.getFragmentManager();
        SignInFragment fragment = (SignInFragment) manager.findFragmentByTag(SignInFragment.TAG);
        if (fragment == null) {
            fragment = SignInFragment.newInstance();
            manager.beginTransaction().add(fragment, SignInFragment.TAG).commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before start is called below; an
            // existing fragment under the tag is reused instead of adding a second.
            manager.executePendingTransactions();
        }
        if (type == LoginEntryType.TAP_TAP) {
            task = new TapTapSignInImpl(fragment, callback);
        } else if (type == LoginEntryType.GUEST) {
            task = new GuestSignInImpl(callback);
        } else {
            // DEFAULT and APPLE end here with signInFailed, and signInStart is never called for
            // them.
            callback.signInFailed(type, "not support type: " + type.getName());
            return;
        }
        // signInStart comes before the task is handed over, so the callback hears the start before
        // any result the task reports.
        callback.signInStart();
        fragment.updateSignInTask(task);
        fragment.start();
    }
}
