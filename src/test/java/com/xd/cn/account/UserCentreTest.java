/*
 * Drives the user centre opened by XDAccount.openUserCenter on a signed-in account. The tests find
 * the bind rows and click the bind and unbind buttons by their text. They then check the rows'
 * labels and the userStatus events sent through the SDK callback, and for Cancel, the stored bind
 * status.
 */
package com.xd.cn.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.cn.TestSupport;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.TDSGlobalAccountComponent;
import com.xd.cn.account.ui.AccountSafeFragment;
import com.xd.cn.account.ui.AccountSimpleContentDialog;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.utils.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user centre lists, binds and unbinds; Cancel in the confirm dialog keeps the binding. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends AccountTestBase {

    /**
     * Waits for the AccountSafeFragment view and then for its two rows, TapTap first and Guest
     * second.
     */
    private LinearLayout openRows() {
        XDAccount.openUserCenter();
        TestSupport.waitFor(() -> fragment(AccountSafeFragment.TAG) != null && fragment(AccountSafeFragment.TAG).getView() != null);
        LinearLayout rows = fragment(AccountSafeFragment.TAG).getView().findViewById(Res.getViewId(activity, "ll_account_bind_entries"));
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        return rows;
    }

    /**
     * Waits until the confirm dialog's Dialog exists, so its view has buttons to click.
     */
    private View confirmDialog() {
        TestSupport.waitFor(() -> fragment(AccountSimpleContentDialog.TAG) != null
                && ((DialogFragment) fragment(AccountSimpleContentDialog.TAG)).getDialog() != null);
        return fragment(AccountSimpleContentDialog.TAG).getView();
    }

    @Test
    public void userCentreBindsAndUnbindsTapTap() {
        XDUser guest = signInAs(LoginEntryType.GUEST);
        LinearLayout rows = openRows();
        View centre = fragment(AccountSafeFragment.TAG).getView();
        TextView id = centre.findViewById(Res.getViewId(activity, "tv_account_user_id"));
        assertTrue(id.getText().toString().contains(guest.getId()));
        assertNotNull(findText(rows.getChildAt(0), "TapTap"));
        assertNotNull(findText(rows.getChildAt(1), "Guest"));
        // "已绑定" marks the guest row as bound, while the TapTap row offers "绑定".
        assertNotNull(findText(rows.getChildAt(1), "已绑定"));

        findText(rows.getChildAt(0), "绑定").performClick();
        // A bind sends userStatus 4097 with the platform and turns the row's button into "解绑".
        TestSupport.waitFor(() -> events.events.contains("userStatus 4097 TapTap") && findText(rows.getChildAt(0), "解绑") != null);

        findText(rows.getChildAt(0), "解绑").performClick();
        // Unbinding needs the confirm dialog's own "解绑" button; then 4098 arrives and the row
        // shows "绑定" again.
        findText(confirmDialog(), "解绑").performClick();
        TestSupport.waitFor(() -> events.events.contains("userStatus 4098 TapTap") && findText(rows.getChildAt(0), "绑定") != null);
    }

    @Test
    public void cancelInTheConfirmDialogKeepsTheBinding() {
        signInAs(LoginEntryType.TAP_TAP);
        LinearLayout rows = openRows();
        findText(rows.getChildAt(0), "解绑").performClick();
        findText(confirmDialog(), "取消").performClick();
        TestSupport.waitFor(() -> fragment(AccountSimpleContentDialog.TAG) == null);
        // The stored status of the first bind entry stays 1, and no userStatus event is sent.
        assertEquals(1, TDSGlobalAccountComponent.INSTANCE.getBindAccountStatus().toBlocking().first().get(0).status);
        assertNotNull(findText(rows.getChildAt(0), "解绑"));
        assertFalse(events.events.stream().anyMatch(e -> e.startsWith("userStatus")));
    }
}
