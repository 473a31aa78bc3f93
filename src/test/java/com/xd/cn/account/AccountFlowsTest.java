package com.xd.cn.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.cn.TestSupport;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.account.ui.AccountSignInFragment;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.Res;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Against the account server stand-in: the sign-in dialog and the stored token, sign-in by type, sign-in with the
 * anti-addiction check, logout, fetching the user and the account service over ISC. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest extends AccountTestBase {

    @Test
    public void loginShowsTheEntriesThenSignsInWithTheStoredToken() {
        TDSUser.logOut();
        Result first = new Result();
        XDAccount.login(first);
        TestSupport.waitFor(() -> fragment(AccountSignInFragment.TAG) != null && fragment(AccountSignInFragment.TAG).getView() != null);
        View view = fragment(AccountSignInFragment.TAG).getView();
        LinearLayout column = view.findViewById(Res.getViewId(activity, "ll_login_entries_layout"));
        // Two entries fit in the column, so the second row of entries stays GONE.
        assertEquals(2, column.getChildCount());
        assertNotNull(findText(column.getChildAt(0), "使用 TapTap 登录"));
        assertNotNull(findText(column.getChildAt(1), "使用 Guest 登录"));
        assertEquals(View.GONE, view.findViewById(Res.getViewId(activity, "ll_login_entries_cir_layout")).getVisibility());

        // Index 1 is the Guest entry; the pause keeps this click out of the double-tap window.
        pause();
        column.getChildAt(1).performClick();
        XDUser user = first.await();
        // A guest's name is "Guest " followed by its id, and the sign-in updates both the TDS
        // session and GlobalUserStore.
        assertEquals("Guest " + user.getId(), user.getName());
        assertTrue(TDSUser.getCurrentUser().isAuthenticated());
        assertEquals(user.getId(), GlobalUserStore.INSTANCE.getXDUser().getId());
        // The dialog closes itself after a successful sign-in.
        TestSupport.waitFor(() -> fragment(AccountSignInFragment.TAG) == null);

        Result second = new Result();
        XDAccount.login(second);
        // The token stored by the first sign-in lets the second login finish with the same user,
        // without showing the dialog.
        assertEquals(user.getId(), second.await().getId());
        assertNull(fragment(AccountSignInFragment.TAG));

        // the stored token is good but the session sync fails: the callback gets the error
        TDSUser.logOut();
        server.sessionTokenError = "sync failed";
        Result third = new Result();
        XDAccount.login(third);
        // On failure the callback gets a null user together with the error.
        assertNull(third.await());
        assertEquals("sync failed", third.error.get().getMessage());
    }

    @Test
    public void loginByTypeTapTapGuestAndDefault() {
        // TapTap sign-ins have loginTypeValue 1 and guests 2; TapTap users are named "TapTap
        // <id>".
        XDUser tap = signInAs(LoginEntryType.TAP_TAP);
        assertEquals(1, tap.getLoginTypeValue());
        assertTrue(tap.getName().startsWith("TapTap "));

        // null stands for a cancel, which is toasted as "授权已取消"; any other value is an error
        // toasted with its own text. In both cases the callback has not been called, which got
        // shows.
        for (String error : new String[]{null, "tap failed"}) {
            if (error == null) {
                TapLoginHelper.answerNextWithCancel();
            } else {
                TapLoginHelper.answerNextWithError(error);
            }
            pause();
            Result result = new Result();
            XDAccount.loginByType(LoginEntryType.TAP_TAP, result);
            String toast = error == null ? "授权已取消" : error;
            TestSupport.waitFor(() -> ShadowToast.showedToast(toast));
            assertFalse(result.got);
        }

        XDUser guest = signInAs(LoginEntryType.GUEST);
        assertEquals(2, guest.getLoginTypeValue());
        // DEFAULT signs in again as the last user, here the guest.
        assertEquals(guest.getId(), signInAs(LoginEntryType.DEFAULT).getId());

        XDAccount.logout();
        Result none = new Result();
        XDAccount.loginByType(LoginEntryType.DEFAULT, none);
        // After logout there is nothing to reuse, so DEFAULT fails with code 9999.
        assertNull(none.await());
        assertEquals(9999, none.error.get().getCode());
    }

    @Test
    public void policyLoginStartsAntiAddictionAndReportsItsAnswer() {
        pause();
        XDAccount.loginWithPolicyByType(LoginEntryType.TAP_TAP);
        TestSupport.waitFor(() -> !events.events.isEmpty());
        String tapId = GlobalUserStore.INSTANCE.getXDUser().getId();
        assertEquals(List.of("loginSuccess " + tapId), events.events);
        // A TapTap sign-in starts anti-addiction with true and the TapTap token's JSON.
        assertEquals("startup true " + tapId + " " + TapLoginHelper.getCurrentAccessToken().toJsonString(), lastStartup());

        XDAccount.logout();
        events.events.clear();
        pause();
        XDAccount.loginWithPolicyByType(LoginEntryType.GUEST);
        TestSupport.waitFor(() -> !events.events.isEmpty());
        String guestId = GlobalUserStore.INSTANCE.getXDUser().getId();
        assertEquals(List.of("loginSuccess " + guestId), events.events);
        // A guest starts anti-addiction with false and an empty token part.
        assertEquals("startup false " + guestId + " ", lastStartup());

        // with the stored token, loginWithPolicy signs in without the dialog
        events.events.clear();
        // Clearing the log makes lastStartup return null, rather than the previous line, if this
        // run starts nothing.
        ShadowLog.clear();
        XDAccount.loginWithPolicy();
        TestSupport.waitFor(() -> !events.events.isEmpty());
        assertEquals(List.of("loginSuccess " + guestId), events.events);
        assertEquals("startup false " + guestId + " ", lastStartup());
    }

    /** The anti-addiction stand-in's last startup line: "startup <isTapLogin> <userId> <TapTap token JSON>". */
    private static String lastStartup() {
        // Scans every entry and keeps the last match, or stays null when no entry starts with
        // "startup ".
        String line = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AntiAddictionUIKit")) {
            if (item.msg.startsWith("startup ")) {
                line = item.msg;
            }
        }
        return line;
    }

    @Test
    public void logoutClearsBothStoresAndIscLogoutIsSilent() throws Exception {
        signInAs(LoginEntryType.GUEST);
        assertNotNull(GlobalUserStore.INSTANCE.getAccessToken());
        assertNotNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());
        // XDAccount.logout clears the account token and the third-party token, and reports one
        // logout event.
        XDAccount.logout();
        assertNull(GlobalUserStore.INSTANCE.getAccessToken());
        assertNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());
        assertEquals(List.of("logout"), events.events);

        signInAs(LoginEntryType.GUEST);
        events.events.clear();
        // The ISC logoutWithoutNotify clears the same two stores but sends no event.
        IscServiceManager.service("XDAccount").method("logoutWithoutNotify").call();
        assertNull(GlobalUserStore.INSTANCE.getAccessToken());
        assertNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());
        assertTrue(events.events.isEmpty());
    }

    @Test
    public void getUserFetchesAndStoresTheServerUser() {
        XDUser signedIn = signInAs(LoginEntryType.GUEST);
        // Dropping the cached user forces getUser to fetch from the server, after which the user
        // is stored again.
        GlobalUserStore.INSTANCE.saveXDUser(null);
        Result result = new Result();
        XDAccount.getUser(result);
        assertEquals(signedIn.getName(), result.await().getName());
        assertEquals(signedIn.getId(), GlobalUserStore.INSTANCE.getXDUser().getId());
    }

    @Test
    public void iscServiceReachesTheAccountService() throws Exception {
        XDUser signedIn = signInAs(LoginEntryType.GUEST);
        Result result = new Result();
        IscServiceManager.service("XDAccount").method("getUser").call(result);
        assertEquals(signedIn.getId(), result.await().getId());
        // An unknown method name throws IscException.
        assertThrows(IscException.class, () -> IscServiceManager.service("XDAccount").method("noSuchMethod").call());
    }
}
