/*
 * Warns a player who declined the protocols and offers two ways out: end the process, or go back
 * and review. The tip text travels in the arguments bundle and is read in onViewCreated before it
 * is shown. The callback sits in a plain field set by the factory, so a recreated instance keeps
 * the text but has no callback. Reviewing calls the callback with true and then dismisses.
 */
package com.xd.cn.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.cn.common.R;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.HoloThemeHelper;
import com.xd.cn.common.widget.SafeDialogFragment;

public class DialogProtocolDisagreeTips extends SafeDialogFragment implements View.OnClickListener {

    private TextView tvTips;
    private TextView btnDisagree;
    private TextView btnCheckProtocol;

    private String tipsContent;

    private Callback<Boolean> onDismissCallback;

    public static DialogProtocolDisagreeTips newInstance(String tips, Callback<Boolean> cb) {
        DialogProtocolDisagreeTips dlg = new DialogProtocolDisagreeTips();
        Bundle args = new Bundle();
        args.putString("content", tips);
        dlg.setArguments(args);
        dlg.setOnDismissCallback(cb);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_protocol_disagree_tips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Must run before convertData, which shows the text this reads; missing arguments leave
        // tipsContent null and the view shows no text.
        handleIntentExtra();
        convertData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Uses the same window setup as the other protocol dialogs: skipped when the activity or
        // window is gone, otherwise 360dp wide and not cancelable.
        if (ActivityUtils.isActivityNotAlive(activity) || null == dialog || null == dialog.getWindow()) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = UIUtils.dp2px(getActivity(), 360);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        HoloThemeHelper.fixHoloDialogBlueLine(dialog);
    }

    private void initView(View view) {
        tvTips = view.findViewById(R.id.tv_tips);
        btnDisagree = view.findViewById(R.id.btn_disagree);
        btnCheckProtocol = view.findViewById(R.id.btn_check_protocol);

        btnDisagree.setOnClickListener(this);
        btnCheckProtocol.setOnClickListener(this);
    }

    private void handleIntentExtra() {
        Bundle args = getArguments();
        if (args != null) {
            tipsContent = args.getString("content");
        }
    }

    private void convertData() {
        tvTips.setText(tipsContent);
    }

    @Override
    public void onClick(View v) {
        if (v == btnDisagree) {
            // Ends the whole process at once with status 0, and no callback is made.
            System.exit(0);
        } else if (v == btnCheckProtocol) {
            // The callback is null when the instance was recreated, in which case the dialog just
            // closes.
            if (onDismissCallback != null) {
                onDismissCallback.onCallback(true, null);
            }
            dismissAllowingStateLoss();
        }
    }

    private void setOnDismissCallback(Callback<Boolean> cb) {
        this.onDismissCallback = cb;
    }
}
