package com.xd.cn.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.cn.TestSupport;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.R;
import com.xd.cn.common.RecordingCallback;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.stub.AccountServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Shared setup: the account server stand-in and the SDK inited for "demo-client" with consent given. */
public abstract class AccountTestBase {
    protected AccountServer server;
    protected Activity activity;
    /**
     * Set as the SDK callback, so each SDK event lands here as text.
     */
    protected final RecordingCallback events = new RecordingCallback();

    @Before
    public void setUp() {
        server = AccountServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is set before init so that the initSuccess event is recorded.
        XDSDK.setCallback(events);
        XDSDK.initSDK(activity, new XDConfig.Builder().setClientId("demo-client").build());
        // Init either succeeds at once or first asks for consent in the "DialogProtocolAskAgree"
        // fragment; the branch below agrees only in the second case.
        TestSupport.waitFor(() -> events.events.contains("initSuccess") || fragment("DialogProtocolAskAgree") != null);
        if (!events.events.contains("initSuccess")) {
            DialogFragment ask = (DialogFragment) fragment("DialogProtocolAskAgree");
            TestSupport.waitFor(() -> ask.getDialog() != null && ask.getDialog().isShowing());
            ask.getDialog().findViewById(R.id.btn_agree).performClick();
            TestSupport.waitFor(() -> events.events.contains("initSuccess"));
        }
        // Clearing leaves each test only the events its own steps cause.
        events.events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks on the activity's fragment manager, returning null while no fragment has the tag.
     */
    protected Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits out CheckClickHelper's 500 ms double-tap window before the next sign-in. */
    protected static void pause() {
        try {
            // 550 ms leaves 50 ms of margin over the 500 ms window.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A Callback that keeps what it got; `got` is set once called. */
    protected static class Result implements Callback<XDUser> {
        final AtomicReference<XDUser> user = new AtomicReference<>();
        final AtomicReference<XDError> error = new AtomicReference<>();
        /**
         * Volatile because the callback may come from another thread; it is set last, after user
         * and error.
         */
        volatile boolean got;

        @Override
        public void onCallback(XDUser data, XDError e) {
            user.set(data);
            error.set(e);
            got = true;
        }

        /**
         * Waits up to 10 s for the call; a null return with error set means the sign-in failed.
         */
        XDUser await() {
            TestSupport.waitFor(() -> got);
            return user.get();
        }
    }

    protected XDUser signInAs(LoginEntryType type) {
        // Pauses first so that an earlier sign-in's tap does not make this one look like a double
        // tap.
        pause();
        Result result = new Result();
        XDAccount.loginByType(type, result);
        return result.await();
    }

    /** The first TextView under root whose text is `text`, or null. */
    protected static TextView findText(View root, String text) {
        // Searches depth-first, parent before children; contentEquals compares the whole text, so
        // "绑定" does not match "已绑定".
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
