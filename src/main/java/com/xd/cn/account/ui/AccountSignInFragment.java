/*
 * Shows a non-cancelable sign-in dialog whose login buttons come from the entry names passed to
 * newInstance. onViewCreated builds a presenter, attaches this fragment as its view and asks it to
 * filter those entries. showSignIn puts the first two entries in a vertical list and the rest in a
 * horizontal row, and each button passes its entry's type to the presenter's login. onStart sizes
 * the window and resets the presenter's login status, and onDestroy detaches the presenter. Logos
 * come from the global server config, and five quick taps on the version text reveal the SDK
 * version.
 */
package com.xd.cn.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.common.widgets.image.TdsImage;
import com.xd.cn.account.base.AccountContract;
import com.xd.cn.account.impl.AccountSignInPresenterImpl;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.net.rest.SkynetInitiator;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.HoloThemeHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.widget.SafeDialogFragment;
import com.xd.cn.common.widget.TDSToastManager;

import java.util.Objects;

public class AccountSignInFragment extends SafeDialogFragment implements AccountContract.AccountSignInView {
    public static final String TAG = AccountSignInFragment.class.getSimpleName();
    private AccountContract.AccountSignInPresenter mPresenter;
    private LinearLayout mLLVerLoginLayout;
    private LinearLayout mLLHorLoginLayout;
    private LinearLayout mLLLogoLayout;
    private TextView mTvVersion;
    private CallbackStub<XDUser> mCallback;
    /**
     * Holds the uptime in milliseconds of the last five taps on the version text, oldest first; it
     * is created on first tap and set back to null after each successful sequence.
     */
    private long[] mHits = null;
    private boolean mShow = false;
    private boolean moreButtonClicked = false;

    public AccountSignInFragment() {
    }

    /**
     * The entries live in the argument bundle, but the callback lives only in the field, so it is
     * set only when the fragment is built through this method.
     */
    public static AccountSignInFragment newInstance(CallbackStub<XDUser> callBack, String... entries) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("LoginEntry", entries);
        AccountSignInFragment fragment = new AccountSignInFragment();
        fragment.setArguments(bundle);
        fragment.setCallback(callBack);
        return fragment;
    }

    private void setCallback(CallbackStub<XDUser> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws if the fragment is not attached to an activity when the view is
        // inflated.
        return inflater.inflate(Res.getLayoutId(Objects.requireNonNull(getActivity()), "tds_account_sign_in_dialog"),
                container, false);
    }

    /**
     * mPresenter is set in onViewCreated, which runs before onStart, so the login-status reset
     * also runs on the first start unless that method returned early for a dead activity.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null && this.getActivity() != null && this.getActivity().getWindowManager() != null &&
                dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // setLayout below then sets the width to 360dp and the height to WRAP_CONTENT.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (getDialog() != null && getDialog().getWindow() != null) {
                Window window = getDialog().getWindow();
                View decorView = window.getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // the content can draw into the notch area.
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(params);
                }
                // Lets the dialog's content lay out beneath the status bar area.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(Res.dip2px(getActivity(), 360), WindowManager.LayoutParams.WRAP_CONTENT);
            // Neither outside touches nor the back key close the dialog, so it stays until code
            // dismisses it, for example through dismissSignIn.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            HoloThemeHelper.fixHoloDialogBlueLine(dialog);
            
            if (mPresenter != null) {
                mPresenter.resetLoginStatus();
            }
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) return;
        Bundle args = this.getArguments();
        // The presenter must be attached before initView, because initView calls
        // filterLoginEntries on it.
        mPresenter = new AccountSignInPresenterImpl(activity, mCallback);
        mPresenter.attachView(this);
        this.initView(view, Objects.requireNonNull(args));
    }

    public void onDestroy() {
        super.onDestroy();
        // Null when onViewCreated returned early for a dead activity.
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
    }

    private void initView(View view, Bundle args) {
        Activity activity = this.getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) return;

        if (view == null) return;
        mLLVerLoginLayout = view.findViewById(Res.getViewId(activity, "ll_login_entries_layout"));
        mLLHorLoginLayout = view.findViewById(Res.getViewId(activity, "ll_login_entries_cir_layout"));
        mLLLogoLayout = view.findViewById(Res.getViewId(activity, "ll_login_dis_layout"));
        mTvVersion = view.findViewById(Res.getViewId(activity, "tv_version"));
        mTvVersion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onDisplaySettingButton();
            }
        });
        // If no entries were stored, getStringArray returns null and the presenter receives null.
        mPresenter.filterLoginEntries(args.getStringArray("LoginEntry"));
        showDistributionLogo();
    }

    public void showToast(String msg) {
        Activity activity = this.getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) return;
        TDSToastManager.instance().showShortMessage(activity, msg);
    }

    public void showSignIn(final String... loginEntries) {
        // A null or empty entry list leaves both layouts as they are.
        if (loginEntries == null || loginEntries.length <= 0) return;
        Activity activity = this.getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) return;

        int index = 0;
        // At most two entries go into the vertical list, and index stops at the smaller of the
        // length and 2; with five entries it ends at 2, so entries 2 to 4 go to the horizontal
        // row.
        for (; index < loginEntries.length && index < 2; ++index) {
            // The anonymous listener can capture only effectively final locals, so the loop
            // counter is copied for each button.
            final int tempIndex = index;
            mLLVerLoginLayout.addView(LoginEntriesHelper.createLoginVerView(activity, loginEntries[index], new View
                    .OnClickListener() {
                public void onClick(View v) {
                    AccountSignInFragment.this.mPresenter.login(LoginEntriesHelper.getLoginEntryTypeByName
                            (loginEntries[tempIndex]));
                }
            }));
        }

        reArrangeHorizontalLayout(activity, index, loginEntries);
    }

    private void reArrangeHorizontalLayout(Activity activity, int next, final String... loginEntries) {
        // The row is cleared first, so a repeated call rebuilds it instead of appending.
        mLLHorLoginLayout.removeAllViews();
        int count = loginEntries.length;
        // With two or fewer entries all of them already sit in the vertical list, so the row is
        // hidden; with three entries next is 2 and the row gets one button.
        if (count <= 2) mLLHorLoginLayout.setVisibility(View.GONE);
        else {
            mLLHorLoginLayout.setVisibility(View.VISIBLE);
            for (; next < count; ++next) {
                final String loginEntry = loginEntries[next];
                mLLHorLoginLayout.addView(LoginEntriesHelper.createLoginHorView(activity, loginEntry, new View
                        .OnClickListener() {
                    public void onClick(View v) {
                        AccountSignInFragment.this.mPresenter.login(LoginEntriesHelper.getLoginEntryTypeByName
                                (loginEntry));
                    }
                }));
            }
        }
    }

    public void showDistributionLogo() {
        Activity activity = this.getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) return;
        ServerConfig config = GlobalConfigStore.INSTANCE.getServerConfig();
        // The logo row is hidden when the config or its list is missing or empty; otherwise each
        // logo URL gets a 62x14dp image with 20dp margins on each side.
        if (config != null && config.gameLogoList != null) {
            if (config.gameLogoList.isEmpty()) {
                mLLLogoLayout.setVisibility(View.GONE);
            } else {
                mLLLogoLayout.setVisibility(View.VISIBLE);
                for (String logo : config.gameLogoList) {
                    ImageView imageView = new ImageView(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Res.dip2px(activity, 62.0F),
                            Res.dip2px(activity, 14.0F));
                    params.leftMargin = Res.dip2px(activity, 20.0F);
                    params.rightMargin = Res.dip2px(activity, 20.0F);
                    imageView.setLayoutParams(params);
                    TdsImage.get(activity).load(logo).into(imageView);
                    mLLLogoLayout.addView(imageView);
                }
            }
        } else {
            mLLLogoLayout.setVisibility(View.GONE);
        }
    }

    public void dismissSignIn() {
        // Dismissing while allowing state loss avoids the exception a plain dismiss throws after
        // the activity has saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * Shifts the tap times one slot left and stores the current tap last, so mHits[0] is the
     * fifth-last tap; taps at 0, 500, 1000, 1500 and 2000 ms give 2000 − 0 = 2000 ≤ 3000 and
     * reveal the version, while unfilled slots stay 0 and fail the check once uptime passes three
     * seconds.
     */
    public void onDisplaySettingButton() {
        if (mHits == null) {
            mHits = new long[5];
        }
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - mHits[0] <= 3000) {
            // Resetting the history means the next reveal needs five fresh taps.
            mHits = null;
            mShow = !mShow;
            mTvVersion.setVisibility(View.VISIBLE);
            mTvVersion.setText(SkynetInitiator.SDK_VERSION_NAME);
        }
    }
}
