/*
 * Asks the player to accept the listed protocols, showing a title, a body and a link line whose
 * protocol names open their pages in a child web dialog. The factory stores the protocol list, tip
 * texts and result callback in fields and retains the instance. The lifecycle overrides keep that
 * retained fragment consistent: a restored instance dismisses itself, and a stale dismiss message
 * is cleared. Agreeing saves each protocol's version and reports true. Disagreeing hides this
 * dialog behind a DialogProtocolDisagreeTips child, which either ends the process or asks for this
 * dialog to be shown again, so the callback here is only ever called with true.
 */
package com.xd.cn.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.cn.common.R;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.entities.ProtocolTipsInfo;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.HoloThemeHelper;
import com.xd.cn.common.utils.ProtocolUtils;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.widget.ProtocolClickableSpan;
import com.xd.cn.common.widget.SafeDialogFragment;
import com.xd.cn.common.widget.WebViewDialogFragment;

import java.util.List;

public class DialogProtocolAskAgree extends SafeDialogFragment implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvProtocolLinkTips;
    private TextView btnAgree;
    private TextView btnDisagree;

    private List<ProtocolBean> protocolList;
    private ProtocolTipsInfo protocolTipsInfo;
    private CallbackStub<Boolean> checkCallback;

    /**
     * Inputs go into plain fields, not the arguments bundle. The instance is retained across
     * configuration changes, so they survive a rotation.
     */
    public static DialogProtocolAskAgree newInstance(List<ProtocolBean> protocol, ProtocolTipsInfo protocolTips, CallbackStub<Boolean> cb) {
        DialogProtocolAskAgree dlg = new DialogProtocolAskAgree();
        dlg.setProtocolList(protocol);
        dlg.setProtocolTipsInfo(protocolTips);
        dlg.setCallback(cb);
        dlg.setRetainInstance(true);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after its process died, it has no inputs and no caller to tell; the game's next
        // init asks again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives this dialog; its late dismiss message must not remove it.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_protocol_ask_agree, container, false);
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
        // Skipped when the activity is gone or no window exists. Otherwise the window gets a
        // transparent background, a 360dp width and no way to cancel, so the player must choose
        // with the buttons.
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

    @Override
    public void onResume() {
        // Whenever the fragment resumes, this re-shows a dialog that is hidden, which is the state
        // the disagree path leaves it in.
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        tvProtocolLinkTips = view.findViewById(R.id.tv_protocol_link_tips);
        // LinkMovementMethod is what lets the protocol spans react to taps.
        tvProtocolLinkTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocolLinkTips.setHighlightColor(Color.TRANSPARENT); // 去除点击文字时出现的高亮背景
        btnAgree = view.findViewById(R.id.btn_agree);
        btnDisagree = view.findViewById(R.id.btn_disagree);

        btnAgree.setOnClickListener(this);
        btnDisagree.setOnClickListener(this);
    }

    private void convertData() {
        // With no tips info the views keep their layout text; with no protocols the link line is
        // left unset.
        if (protocolTipsInfo != null) {
            tvTitle.setText(protocolTipsInfo.title);
            tvContent.setText(protocolTipsInfo.content);

            if (protocolList == null || protocolList.isEmpty()) {
                return;
            }
            String titleLink = protocolTipsInfo.linkTip;
            SpannableStringBuilder ss = new SpannableStringBuilder(titleLink);
            try {
                // 处理协议链接点击事件
                int iconAngleOpen = titleLink.indexOf("\u300a");
                int iconAngleClose = titleLink.lastIndexOf("\u300b");
                for (ProtocolBean bean : protocolList) {
                    // Each name is matched at its first occurrence in the link text. A name that
                    // is not found leaves its protocol without a link, and a null name throws into
                    // the catch below.
                    int startIdx = titleLink.indexOf(bean.name);
                    int endIdx = startIdx + bean.name.length();
                    if (startIdx >= 0 && endIdx <= titleLink.length() && startIdx < endIdx) {
                        ProtocolClickableSpan cs = new ProtocolClickableSpan("#00b9c8", bean, new ProtocolClickableSpan.OnClickListener() {
                            @Override
                            public void onClick(ProtocolBean protocol) {
                                if (protocol == null) {
                                    return;
                                }
                                String name = protocol.name;
                                String link = protocol.link;
                                // Only http and https links open; any other link, or a missing
                                // one, makes the tap do nothing.
                                if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
                                    WebViewDialogFragment dlg = WebViewDialogFragment.newInstance(name, link);
                                    dlg.show(getChildFragmentManager(), "Privacy Dialog");
                                }
                            }
                        });
                        ss.setSpan(cs, startIdx, endIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }

                // 为书名号范围内的文字设置链接颜色
                ForegroundColorSpan linkColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tds_font_green));
                // The colour runs from the first 《 up to, but not including, the last 》. Example:
                // in "读《A》和《B》" that is indices 1 to 7, covering 《A》和《B.
                ss.setSpan(linkColorSpan, iconAngleOpen, iconAngleClose, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // The spans all end exclusively, so the appended character lies outside every one
                // of them.
                ss.append("\u200B"); // 为文字末端增加一个不可见字符
            } catch (Exception e) {
                TDSLogger.e("convertProtocolData error: " + e.getMessage());
            }
            tvProtocolLinkTips.setText(ss);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnAgree) {
            if (protocolList != null && !protocolList.isEmpty()) {
                for (ProtocolBean bean : protocolList) {
                    // Stores each accepted version by protocol name before reporting, so the
                    // stored versions are in place when the caller acts on true.
                    ProtocolUtils.saveProtocolVersion(bean.name, bean.version);
                }
            }
            if (checkCallback != null) {
                checkCallback.onCallback(true, null);
            }
            // dismissAllowingStateLoss still closes the dialog if the activity has already saved
            // its state.
            dismissAllowingStateLoss();
        } else if (v == btnDisagree) {
            // Requires protocolTipsInfo to be set. The tips dialog is a child of this fragment and
            // calls back with true when the player chooses to review the protocols, which shows
            // this dialog again.
            DialogProtocolDisagreeTips dlg = DialogProtocolDisagreeTips.newInstance(protocolTipsInfo.notAgree, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean data, XDError error) {
                    if (data) {
                        Dialog dialog = getDialog();
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }
            });
            if (!dlg.isAdded()) {
                dlg.show(getChildFragmentManager(), "Not Agree Tips");
            }
            Dialog dialog = getDialog();
            if (dialog != null) {
                // hide rather than dismiss keeps this fragment, its fields and the child tips
                // dialog alive while the tips are shown.
                dialog.hide();
            }
        }
    }

    private void setProtocolList(List<ProtocolBean> protocolList) {
        this.protocolList = protocolList;
    }

    private void setProtocolTipsInfo(ProtocolTipsInfo protocolTipsInfo) {
        this.protocolTipsInfo = protocolTipsInfo;
    }

    private void setCallback(CallbackStub<Boolean> cb) {
        this.checkCallback = cb;
    }
}
