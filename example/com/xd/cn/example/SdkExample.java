// The SDK example: plays the game that hosts the SDK through the bridge. Run it by name (see the README);
// it prints each step and asserts nothing.
package com.xd.cn.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tds.common.bridge.BridgeCallback;
import com.xd.cn.TestSupport;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.ui.AccountSafeFragment;
import com.xd.cn.account.ui.AccountSignInFragment;
import com.xd.cn.common.R;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.bridge.XDCallbackType;
import com.xd.cn.common.bridge.XDCoreServiceImpl;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.utils.Res;
import com.xd.cn.stub.AccountServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Callback type codes, one per bridge result in arrival order; copy-on-write lists let the
     * waitFor conditions iterate them while callbacks append, without a
     * ConcurrentModificationException.
     */
    private final List<Integer> types = new CopyOnWriteArrayList<>();
    /**
     * One entry per login or getUser answer, null when the answer was an error, so its size counts
     * answers rather than users.
     */
    private final List<XDUser> users = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Test
    public void run() {
        // The server is started before the activity and the SDK exist, and is stopped only as the
        // last step of run, after logout has been confirmed.
        AccountServer server = AccountServer.start();
        System.out.println("[example] account server stand-in on 127.0.0.1:" + server.port());
        // setup() drives the activity through create, start and resume, so its fragment manager
        // can show the SDK's dialogs and fragments.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XDCoreServiceImpl bridge = new XDCoreServiceImpl();
        bridge.setCallback(new BridgeCallback() {
            @Override
            public void onResult(String result) {
                // Every result must be a JSON object with an integer "type" field; that number is
                // what the waits below compare against XDCallbackType values.
                types.add(JsonParser.parseString(result).getAsJsonObject().get("type").getAsInt());
                System.out.println("[bridge] " + result);
            }
        });

        System.out.println("[game] initSDK(activity, \"demo-client\", 1)");
        bridge.initSDK(activity, "demo-client", 1);
        // The agree button only exists once the server config has arrived and a protocol needs
        // consent, so the run polls for it instead of clicking straight after initSDK.
        TestSupport.waitFor(() -> consent() != null);
        System.out.println("[user] consent dialog shows: pressing agree");
        consent().performClick();
        // Either init outcome ends the wait, so the run goes on to login even after InitFail.
        TestSupport.waitFor(() -> types.contains(XDCallbackType.InitSuccess.getValue()) || types.contains(XDCallbackType.InitFail.getValue()));

        System.out.println("[game] XDAccount.login(callback)");
        XDAccount.login(printer("login"));
        TestSupport.waitFor(() -> view(AccountSignInFragment.TAG) != null);
        // The entry list is found by resource name inside the sign-in fragment's view, which
        // exists only once the wait above has seen that view.
        ViewGroup entries = view(AccountSignInFragment.TAG).findViewById(Res.getViewId(activity, "ll_login_entries_layout"));
        System.out.println("[user] sign-in dialog shows " + texts(entries) + ": tapping Guest");
        // Entries are matched by their visible label, so every child whose texts include "Guest"
        // is clicked, not only the first.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (texts(entries.getChildAt(i)).toString().contains("Guest")) {
                entries.getChildAt(i).performClick();
            }
        }
        // The login callback appends to users even on error, so this wait ends on either outcome.
        TestSupport.waitFor(() -> !users.isEmpty());

        System.out.println("[game] XDAccount.getUser(callback)");
        XDAccount.getUser(printer("getUser"));
        // Two answers means login's and getUser's; users held one before this call.
        TestSupport.waitFor(() -> users.size() == 2);

        System.out.println("[game] XDAccount.openUserCenter()");
        XDAccount.openUserCenter();
        TestSupport.waitFor(() -> view(AccountSafeFragment.TAG) != null);
        ViewGroup centre = (ViewGroup) view(AccountSafeFragment.TAG);
        ViewGroup rows = centre.findViewById(Res.getViewId(activity, "ll_account_bind_entries"));
        // The bind rows are added after an asynchronous list request, so the run waits for the
        // container to fill before anything is printed.
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        // The centre's other children are printed whole; the rows container is skipped here
        // because its rows are printed one by one below.
        for (int i = 0; i < centre.getChildCount(); i++) {
            if (centre.getChildAt(i) != rows) {
                System.out.println("[user centre] " + texts(centre.getChildAt(i)));
            }
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("[user centre] row " + texts(rows.getChildAt(i)));
        }

        System.out.println("[game] XDAccount.logout()");
        XDAccount.logout();
        // Logout is confirmed only by the LogoutSucceed type reaching the bridge callback.
        TestSupport.waitFor(() -> types.contains(XDCallbackType.LogoutSucceed.getValue()));
        server.stop();
    }

    /**
     * Builds a callback that logs the step's result; when the user is null it reads the error's
     * code and message, so an error is expected whenever the user is missing.
     */
    private Callback<XDUser> printer(final String step) {
        return new Callback<XDUser>() {
            @Override
            public void onCallback(XDUser user, XDError error) {
                System.out.println("[game] " + step + " -> " + (user == null ? "error " + error.getCode() + " " + error.getMessage()
                        : "user id=" + user.getId() + " name='" + user.getName() + "' loginTypeValue=" + user.getLoginTypeValue()));
                users.add(user);
            }
        };
    }

    private View consent() {
        DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogProtocolAskAgree");
        // Null until the dialog added under that tag exists and is showing, which is what the
        // consent wait polls for.
        return ask == null || ask.getDialog() == null || !ask.getDialog().isShowing() ? null
                : ask.getDialog().findViewById(R.id.btn_agree);
    }

    private View view(String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // Null both before the fragment is added and before its view has been created.
        return fragment == null ? null : fragment.getView();
    }

    /** The texts of the TextViews under root, in order. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        // Walks depth first, parents before children: a row holding a name TextView and an action
        // TextView yields [name, action].
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }
}
