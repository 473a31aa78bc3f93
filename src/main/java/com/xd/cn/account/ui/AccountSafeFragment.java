/*
 * Shows the user centre as a dialog fragment and keeps its bind rows in step with the server. On
 * view creation it fills the id and name from GlobalUserStore and requests the bind list on an io
 * thread, drawing rows on the main thread into mLLBindEntries; each row's action comes from the
 * item's status and the server config's bindEntriesConfig. Bind first runs a third-party sign-in
 * and then posts the token, unbind first asks for confirmation; both go through updateBinding,
 * which reports to XDCore and reloads the list.
 */
package com.xd.cn.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.impl.TDSGlobalAccountComponent;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.XDCore;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.entities.BindEntriesConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.widget.AbstractAlertDialog;
import com.xd.cn.common.widget.SafeDialogFragment;
import com.xd.cn.common.widget.TDSToastManager;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * User centre: the user's id and name, and a row per bindable entry with Bind, or Unbind when the
 * entry's config allows it. The list is read again after each bind or unbind.
 */
public class AccountSafeFragment extends SafeDialogFragment {
    /**
     * Fragment tag for adding and finding this dialog; the example looks it up by this value.
     */
    public static final String TAG = AccountSafeFragment.class.getSimpleName();
    /**
     * Set in onViewCreated before the first load, and reused by every reload, which replaces its
     * children.
     */
    private LinearLayout mLLBindEntries;

    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(Res.getLayoutId(getActivity(), "tds_account_safe_dialog"), container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // With the activity gone, nothing is bound and no list request is sent.
        if (ActivityUtils.isActivityNotAlive(activity)) return;
        mLLBindEntries = view.findViewById(Res.getViewId(activity, "ll_account_bind_entries"));
        XDUser user = GlobalUserStore.INSTANCE.getXDUser();
        // Without a stored user the id and name views keep their layout text, but the list still
        // loads.
        if (user != null) {
            ((TextView) view.findViewById(Res.getViewId(activity, "tv_account_user_id")))
                    .setText(Res.getStringValue(activity, "tds_account_user_id", user.getId()));
            ((TextView) view.findViewById(Res.getViewId(activity, "tv_account_user_name")))
                    .setText(Res.getStringValue(activity, "tds_account_user_name", user.getName()));
        }
        loadBindList();
    }

    private void loadBindList() {
        // The request runs on an io thread and the callback on the main thread, where the views
        // may be touched.
        TDSGlobalAccountComponent.INSTANCE.getBindAccountStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<List<BindItemBean>>(new Callback<List<BindItemBean>>() {
                    @Override
                    public void onCallback(List<BindItemBean> items, XDError error) {
                        if (error != null) {
                            // On error the previous rows stay as they were and only a toast is
                            // shown.
                            TDSToastManager.instance().showShortMessage(getActivity(), error.getMessage());
                        } else {
                            // An empty list leaves the container empty, since showBindList clears
                            // it before adding rows.
                            showBindList(items);
                        }
                    }
                }));
    }

    private void showBindList(List<BindItemBean> items) {
        Activity activity = getActivity();
        // Checked again because the answer can arrive after the activity has died.
        if (ActivityUtils.isActivityNotAlive(activity)) return;
        // The config may be null; then no entry config is found and every bound row shows the
        // plain bound label.
        ServerConfig config = GlobalConfigStore.INSTANCE.getServerConfig();
        // Clearing first makes a reload replace the rows; otherwise each bind or unbind would
        // append a second copy of the list.
        mLLBindEntries.removeAllViews();
        for (final BindItemBean item : items) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Fixed 40 dp height, converted to pixels for this activity's density.
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Res.dip2px(activity, 40)));

            TextView name = new TextView(activity);
            name.setText(item.loginName);
            // Zero width with weight 1 lets the name take the spare space, pushing the action to
            // the row's end.
            name.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(name);

            TextView action = new TextView(activity);
            // Any status but 1 counts as not bound: status 0 gets Bind; status 1 with canUnBind 1
            // gets Unbind; status 1 otherwise gets the bound label and no click listener.
            if (item.status != 1) {
                action.setText(Res.getStringValue(activity, "tds_account_bind"));
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bind(item);
                    }
                });
            } else {
                // The entry config is matched on the display name, not on the login type number.
                BindEntriesConfig entryConfig = LoginEntriesHelper.getLoginEntryConfig(item.loginName,
                        config != null ? config.bindEntriesConfig : null);
                if (entryConfig != null && entryConfig.canUnBind == 1) {
                    action.setText(Res.getStringValue(activity, "tds_account_unbind"));
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmUnBind(item);
                        }
                    });
                } else {
                    action.setText(Res.getStringValue(activity, "tds_account_bound"));
                }
            }
            row.addView(action);
            mLLBindEntries.addView(row);
        }
    }

    private void bind(BindItemBean item) {
        // The type picked here is used both for the sign-in and for the name reported after
        // binding.
        final LoginEntryType type = LoginEntriesHelper.getLoginEntryTypeByType(item.loginType);
        TDSXDGAuthorizationComponent.INSTANCE.with(this).signIn(type, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInSuccess(LoginEntryType loginEntryType, SignInToken token) {
                // This override does not call super, so the token is not stored in the
                // preferences; it goes straight to the bind request, reported as 4097.
                updateBinding(TDSGlobalAccountComponent.INSTANCE.bind(token), 4097, type);
            }

            @Override
            public void signInFailed(LoginEntryType loginEntryType, String message) {
                // A failed or cancelled sign-in shows a toast and leaves the list untouched.
                TDSToastManager.instance().showShortMessage(getActivity(),
                        Res.getStringValue(getActivity(), "tds_authorization_failed"));
            }

            @Override
            public void signInCancel(LoginEntryType loginEntryType) {
                TDSToastManager.instance().showShortMessage(getActivity(),
                        Res.getStringValue(getActivity(), "tds_authorization_cancel"));
            }
        });
    }

    private void confirmUnBind(BindItemBean item) {
        final LoginEntryType type = LoginEntriesHelper.getLoginEntryTypeByType(item.loginType);
        Activity activity = getActivity();
        // The left button does nothing here; only the right one sends the unbind, reported as
        // 4098.
        AccountSimpleContentDialog.newInstance(
                Res.getStringValue(activity, "tds_account_unbind_title"),
                Res.getStringValue(activity, "tds_account_unbind_content", item.loginName),
                Res.getStringValue(activity, "tds_account_cancel"),
                Res.getStringValue(activity, "tds_account_unbind"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        updateBinding(TDSGlobalAccountComponent.INSTANCE.unBind(type), 4098, type);
                    }
                }).show(getFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    /**
     * Runs a bind or unbind; on success reports the code with the entry's name and reads the list again.
     */
    private void updateBinding(Observable<BindStatusBean> call, final int code, final LoginEntryType type) {
        // Binding TapTap ends in XDCore.sendCallbackMessage(4097, "TapTap") and a reload; an error
        // returns after the toast, so neither the report nor the reload happens.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<BindStatusBean>(new Callback<BindStatusBean>() {
                    @Override
                    public void onCallback(BindStatusBean data, XDError error) {
                        if (error != null) {
                            TDSToastManager.instance().showShortMessage(getActivity(), error.getMessage());
                            return;
                        }
                        XDCore.sendCallbackMessage(code, type.getName());
                        loadBindList();
                    }
                }));
    }
}
