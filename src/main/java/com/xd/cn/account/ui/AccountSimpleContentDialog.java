/*
 * Builds a two-button alert whose title, message and button labels are read from the fragment
 * arguments. It gives the AbstractAlertDialog base class a content view, a left and a right event,
 * and a window size. Each button dismisses the dialog and then calls the matching method on the
 * optional AlertClickCallback.
 */
package com.xd.cn.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.widget.AbstractAlertDialog;

public class AccountSimpleContentDialog extends AbstractAlertDialog {
    public static final String TAG = AccountSimpleContentDialog.class.getSimpleName();
    /**
     * Set only by newInstance and not kept in the bundle; when it is null, the buttons just
     * dismiss the dialog.
     */
    private AlertClickCallback mCallback;

    private static final String ACCOUNT_TITLE = "ACCOUNT_TITLE";
    private static final String ACCOUNT_CONTENT = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_NEGATIVE = "ACCOUNT_NEGATIVE";
    private static final String ACCOUNT_POSITIVE = "ACCOUNT_POSITIVE";

    /**
     * The left label is stored as the negative button and the right label as the positive button.
     */
    public static AccountSimpleContentDialog newInstance(String title, String content, String left, String right,
                                                         AlertClickCallback callback) {
        Bundle args = new Bundle();
        args.putString(ACCOUNT_TITLE, title);
        args.putString(ACCOUNT_CONTENT, content);
        args.putString(ACCOUNT_NEGATIVE, left);
        args.putString(ACCOUNT_POSITIVE, right);
        AccountSimpleContentDialog fragment = new AccountSimpleContentDialog();
        fragment.setArguments(args);
        fragment.mCallback = callback;
        return fragment;
    }

    public View getContentView() {
        Activity activity = this.getActivity();
        // Returns no view when the activity is gone.
        if (ActivityUtils.isActivityNotAlive(activity)) return null;
        View view = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity,
                "tds_tv_alert_unattach_content"), null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The content fills the width, and its height is fixed at 132dp in place of WRAP_CONTENT.
        params.height = Res.dip2px(activity, 132.0F);
        view.setLayoutParams(params);
        ((TextView) view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_title"))).setText(getArguments().getString(ACCOUNT_TITLE));
        ((TextView) view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_content"))).setText(getArguments().getString(ACCOUNT_CONTENT));
        return view;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(ACCOUNT_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(ACCOUNT_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
            }
        });
    }

    /**
     * Returns the dialog width and height in pixels, 300dp by 200dp, or {0, 0} when the activity
     * is gone.
     */
    public int[] getLayoutParams() {
        int[] params = new int[2];
        Activity activity = this.getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) return params;
        params[0] = Res.dip2px(activity, 300.0F);
        params[1] = Res.dip2px(activity, 200.0F);
        return params;
    }
}
