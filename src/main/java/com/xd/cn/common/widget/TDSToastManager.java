/*
 * One eager instance keeps the current ProgressDialog so that showLoading and dismiss pair up.
 * Both methods touch Android views, so they belong on the UI thread.
 */
package com.xd.cn.common.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, and one loading dialog at a time.
 */
public class TDSToastManager {
    private static final TDSToastManager INSTANCE = new TDSToastManager();

    private ProgressDialog mLoading;

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    public void showShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(Context context) {
        // While a loading dialog is showing, further calls do nothing, so two showLoading calls
        // need only one dismiss.
        if (mLoading != null && mLoading.isShowing()) {
            return;
        }
        // Non-cancelable: neither the back key nor an outside tap closes it, so only dismiss does.
        mLoading = new ProgressDialog(context);
        mLoading.setCancelable(false);
        mLoading.show();
    }

    public void dismiss() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
        mLoading = null;
    }
}
