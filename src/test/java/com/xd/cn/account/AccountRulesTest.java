/*
 * Checks the sign-in presenter's guards directly, with a CallbackStub that counts calls, along
 * with the account rules the UI relies on, using AccountTestBase's server and initialized SDK. The
 * 401 test swaps in a fresh server so that the stored token is unknown. The lookup test calls
 * LoginEntriesHelper statically, and the dialog test builds AccountSignInFragment by hand.
 */
package com.xd.cn.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.xd.cn.TestSupport;
import com.xd.cn.account.base.AccountContract;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.AccountSignInPresenterImpl;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.account.ui.AccountSignInFragment;
import com.xd.cn.account.ui.SignInFragment;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.Res;
import com.xd.cn.stub.AccountServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account rules: presenter guards, a 401 for the stored token, entry lookups, the dialog's column/row split. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void presenterIgnoresOfflineBusyAndDoubleTaps() throws Exception {
        // Counts how often the presenter reports a result.
        AtomicInteger calls = new AtomicInteger();
        AccountSignInPresenterImpl presenter = new AccountSignInPresenterImpl(activity, new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser data, XDError error) {
                calls.incrementAndGet();
            }
        });
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes login toast "网络异常，登录失败"; the saved network info is restored
        // afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        pause();
        presenter.login(LoginEntryType.GUEST);
        assertTrue(ShadowToast.showedToast("网络异常，登录失败"));
        shadowOf(cm).setActiveNetworkInfo(online);

        // While the status is 1, login is dropped, so no SignInFragment is added.
        presenter.resetLoginStatus(1); // a sign-in in progress
        presenter.login(LoginEntryType.GUEST);
        ShadowLooper.idleMainLooper();
        assertNull(fragment(SignInFragment.TAG));

        // resetLoginStatus() clears the busy status, so only the double-tap check can stop the
        // second of these two logins.
        presenter.resetLoginStatus();
        presenter.login(LoginEntryType.GUEST);
        presenter.resetLoginStatus();
        presenter.login(LoginEntryType.GUEST); // a second tap within 500 ms
        TestSupport.waitFor(() -> calls.get() > 0);
        // The sleep and the idle give a second result time to arrive, so a count of 1 shows that
        // the second tap was dropped.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.get());
    }

    @Test
    public void unauthorizedStoredTokenIsClearedAndReportedAsLogout() {
        signInAs(LoginEntryType.GUEST);
        assertNotNull(GlobalUserStore.INSTANCE.getAccessToken());
        // a new server does not know the stored token: it answers 401
        server.stop();
        server = AccountServer.start();
        Result result = new Result();
        XDAccount.loginByType(LoginEntryType.DEFAULT, result);
        // The 401 ends as a failed callback with code 401 and is treated as a logout: both token
        // stores are emptied and the logout event is sent.
        assertNull(result.await());
        assertEquals(401, result.error.get().getCode());
        assertNull(GlobalUserStore.INSTANCE.getAccessToken());
        assertNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());
        assertEquals(List.of("logout"), events.events);
        assertTrue(ShadowToast.showedToast("unauthorized"));
    }

    @Test
    public void entryLookupsAndTheAppleFilter() {
        // getLoginEntryTypeByName accepts "taptap" but throws IllegalArgumentException for
        // "Default" and for unknown names, and getLoginEntryTypeByType throws for -1;
        // getLoginTypeForLogin does accept "default".
        assertEquals(LoginEntryType.TAP_TAP, LoginEntriesHelper.getLoginEntryTypeByName("taptap"));
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginEntryTypeByName("Default"));
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginEntryTypeByName("Google"));
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginEntryTypeByType(-1));
        assertEquals(LoginEntryType.DEFAULT, LoginEntriesHelper.getLoginTypeForLogin("default"));
        // An unknown entry has no resource and gives -1.
        assertEquals(-1, LoginEntriesHelper.getLoginEntryRes(activity, "Google", false));

        List<String> shown = new ArrayList<>();
        // The view stub records what the presenter shows after filtering.
        AccountSignInPresenterImpl presenter = new AccountSignInPresenterImpl(activity);
        presenter.attachView(new AccountContract.AccountSignInView() {
            @Override
            public void showSignIn(String... entries) {
                shown.addAll(Arrays.asList(entries));
            }

            @Override
            public void dismissSignIn() {
            }
        });
        // The Apple entry, here in upper case, is removed and the other entries keep their order.
        presenter.filterLoginEntries("TapTap", "APPLE", "Guest");
        assertEquals(List.of("TapTap", "Guest"), shown);
    }

    @Test
    public void signInDialogPutsTwoEntriesInTheColumnAndTheRestInTheRow() {
        // The null first argument is followed by four entry names; two go to the column and the
        // other two to the row, which is now visible.
        AccountSignInFragment dialog = AccountSignInFragment.newInstance(null, "Guest", "TapTap", "Guest", "TapTap");
        dialog.show(activity.getFragmentManager(), AccountSignInFragment.TAG);
        TestSupport.waitFor(() -> dialog.getView() != null);
        LinearLayout column = dialog.getView().findViewById(Res.getViewId(activity, "ll_login_entries_layout"));
        LinearLayout row = dialog.getView().findViewById(Res.getViewId(activity, "ll_login_entries_cir_layout"));
        assertEquals(2, column.getChildCount());
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(2, row.getChildCount());

        // shown on a finishing activity it builds no presenter, and destroying it must not crash
        ActivityController<Activity> finishing = Robolectric.buildActivity(Activity.class).setup();
        finishing.get().finish();
        AccountSignInFragment.newInstance(null, "Guest").show(finishing.get().getFragmentManager(), AccountSignInFragment.TAG);
        // executePendingTransactions runs the show now, so the fragment is attached before the
        // activity is destroyed.
        finishing.get().getFragmentManager().executePendingTransactions();
        finishing.destroy();
    }
}
