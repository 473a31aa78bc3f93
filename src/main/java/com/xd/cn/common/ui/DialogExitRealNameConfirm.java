/*
 * Shows a non-cancelable notice to a user whose real-name verification was interrupted, with the
 * current user's ID in the text and a tappable copy icon beside it. onViewCreated finds the views
 * and then builds the spanned message, and onStart sizes the window once the dialog exists. All
 * three buttons go through one onClick: one resumes verification through the "XDAccount" service,
 * one opens the report page from the server config in a child web dialog, and one logs out
 * silently and reports an account switch. The user ID is read from GlobalUserStore when the text
 * is built and again at each copy tap.
 */
package com.xd.cn.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.utils.UIUtils;
import com.xd.cn.common.R;
import com.xd.cn.common.XDCore;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.HoloThemeHelper;
import com.xd.cn.common.widget.CommonClickableSpan;
import com.xd.cn.common.widget.SafeDialogFragment;
import com.xd.cn.common.widget.TDSToastManager;
import com.xd.cn.common.widget.WebViewDialogFragment;

import java.util.Locale;

public class DialogExitRealNameConfirm extends SafeDialogFragment implements View.OnClickListener {
    /**
     * Two spaces follow the user ID in the message. The first stays a visible gap, and the second
     * is the single character that the copy icon and its transparent click span cover, so
     * replaceSpace.length() sets where the icon ends.
     */
    private static final String replaceSpace = "  "; // 此处用于占位，为添加复制按钮预留位置

    private TextView tvContentTips;
    private TextView tvSwitchAccountButton;
    private TextView btnReturnRealName;
    private TextView btnGoReportCenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_exit_real_name_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        convertData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Bails out if the activity is no longer alive or the dialog has no window yet, since
        // every step below changes the window.
        if (ActivityUtils.isActivityNotAlive(activity) || null == dialog || null == dialog.getWindow()) {
            return;
        }
        // A transparent window background lets the layout's own background show; the width is
        // fixed at 360dp and the height follows the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = UIUtils.dp2px(getActivity(), 360);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // Neither outside taps nor Back close it, so only the return and switch-account buttons
        // end the dialog; the report button leaves it open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        HoloThemeHelper.fixHoloDialogBlueLine(dialog);
    }

    private void initView(View view) {
        tvContentTips = view.findViewById(R.id.tv_content_tips);
        tvSwitchAccountButton = view.findViewById(R.id.tv_switch_account_button);
        btnReturnRealName = view.findViewById(R.id.btn_return_real_name);
        btnGoReportCenter = view.findViewById(R.id.btn_go_report_center);

        // Without LinkMovementMethod the clickable spans set in convertData would not receive
        // taps.
        tvContentTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvContentTips.setHighlightColor(Color.TRANSPARENT); // 去除点击文字时出现的高亮背景

        tvSwitchAccountButton.setOnClickListener(this);
        btnReturnRealName.setOnClickListener(this);
        btnGoReportCenter.setOnClickListener(this);
    }

    private void convertData() {
        // Shared by the ID text and the copy icon. It re-reads the user at tap time; if there is
        // no user or activity by then, the exception is caught and printed, so nothing is copied
        // and no toast appears.
        CommonClickableSpan.OnClickListener onClickListener = new CommonClickableSpan.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", GlobalUserStore.INSTANCE.getXDUser().getId());
                    clipboard.setPrimaryClip(clip);
                    TDSToastManager.instance().showShortMessage(getActivity(), "复制成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        XDUser user = GlobalUserStore.INSTANCE.getXDUser();
        // Falls back to an empty ID so String.format still works without a signed-in user; an
        // empty ID then skips all spans below.
        String userId = "";
        if (user != null) {
            userId = user.getId();
        }
        // The ID plus the two reserved spaces fills the template's placeholder.
        String exitRealNameTips = String.format(Locale.US, getResources().getString(R.string.xd_interrupt_real_name_tips), userId + replaceSpace);
        SpannableString ss = new SpannableString(exitRealNameTips);
        // Spans are only added for IDs longer than four characters; shorter ones appear as plain
        // text. indexOf takes the first match, so the ID is assumed not to appear earlier in the
        // template text.
        if (userId.length() > 4) {
            int startIdx = exitRealNameTips.indexOf(userId);
            int endIdx = startIdx + userId.length();
            if (startIdx >= 0 && endIdx > startIdx) {
                CommonClickableSpan userIdSpan = new CommonClickableSpan("#00b9c8", onClickListener);
                ss.setSpan(userIdSpan, startIdx, endIdx, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 添加《复制》ICON
                Drawable copyDrawable = getResources().getDrawable(R.drawable.icon_copy_user_id);
                copyDrawable.setBounds(0, 0, UIUtils.dp2px(getActivity(), 12), UIUtils.dp2px(getActivity(), 12)); // 大小要与文字高度适配
                ImageSpan imageSpan = new ImageSpan(copyDrawable, ImageSpan.ALIGN_CENTER);
                // Example: an ID of length 5 found at index 10 gives endIdx 15. Index 15 stays a
                // space, and the icon covers [16, 17), which is the second reserved space.
                ss.setSpan(imageSpan, endIdx + 1, endIdx + replaceSpace.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // ImageSpan不具备点击功能，为其覆盖一层透明颜色的ClickableSpan
                CommonClickableSpan copyIconSpan = new CommonClickableSpan("#00000000", onClickListener);
                ss.setSpan(copyIconSpan, endIdx + 1, endIdx + replaceSpace.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvContentTips.setText(ss);
    }

    @Override
    public void onClick(View v) {
        if (v == btnReturnRealName) {
            try {
                // Hands the current activity to the account service to restart verification. A
                // failed call is only printed, and the dialog still closes.
                IscServiceManager.service("XDAccount").method("startUpAntiAddiction").call(getActivity());
            } catch (IscException e) {
                e.printStackTrace();
            }
            dismissAllowingStateLoss();
        } else if (v == btnGoReportCenter) {
            // If no server config is loaded, the tap does nothing. The web dialog is a child
            // fragment, so this dialog stays underneath it.
            ServerConfig conf = GlobalConfigStore.INSTANCE.getServerConfig();
            if (conf != null) {
                WebViewDialogFragment dlg = WebViewDialogFragment.newInstance("客服", conf.reportUrl);
                if (!dlg.isAdded()) {
                    dlg.show(getChildFragmentManager(), "Customer Service Dialog");
                }
            }
        } else if (v == tvSwitchAccountButton) {
            try {
                // Logs out without the usual notification, then sends callback message 10014 with
                // "switch account" through XDCore and closes the dialog. A failed logout is only
                // printed, and the message is still sent.
                IscServiceManager.service("XDAccount").method("logoutWithoutNotify").call();
            } catch (IscException e) {
                e.printStackTrace();
            }
            XDCore.sendCallbackMessage(10014, "switch account");
            dismissAllowingStateLoss();
        }
    }
}
