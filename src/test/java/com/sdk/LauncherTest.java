package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.github.welnerix.BuildConfig;
import com.sdk.taptap.TaptapLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Relies on the launcher logging its start line under SDLActivity during setup; the last entry
     * is taken because earlier launches in the same test log there too.
     */
    private static String engineStart(Intent intent) {
        Robolectric.buildActivity(TaptapLauncher.class, intent).setup();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SDLActivity");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Splits on commas, as the launcher's arguments are split: a command line "a,b" with extra
     * "game=7" gives "start [SCEGame] args [a, b, game=7]", and a null extra adds nothing.
     */
    private static String expected(String extra) {
        String line = BuildConfig.COMMAND_LINE + (extra == null ? "" : "," + extra);
        return "start [SCEGame] args " + Arrays.toString(line.split(","));
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url), RuntimeEnvironment.getApplication(), TaptapLauncher.class);
    }

    @Test
    public void launchHandsTheEngineCommandLineAndCmd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaptapLauncher.class)
                .putExtra("cmd", "landscape,game=7");
        assertEquals(expected("landscape,game=7"), engineStart(intent));
    }

    @Test
    public void urlLaunchAddsTheGameAndStartsAgainOnNewIntent() {
        // The URL's id becomes game=<id> followed by url_launch, placed after any cmd extra.
        assertEquals(expected("game=42,url_launch"), engineStart(view("sce://launch?id=42")));
        assertEquals(expected("landscape,game=42,url_launch"),
                engineStart(view("sce://launch?id=42").putExtra("cmd", "landscape")));
        // An id holding a comma adds no arguments at all.
        assertEquals(expected(null), engineStart(view("sce://launch?id=4,2")));

        // A URL arriving at a running launcher is not applied in place: the launcher starts a new
        // launcher with the arguments in its cmd extra and finishes itself.
        ActivityController<TaptapLauncher> controller = Robolectric.buildActivity(TaptapLauncher.class).setup();
        controller.newIntent(view("sce://launch?id=7"));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TaptapLauncher.class.getName(), next.getComponent().getClassName());
        assertEquals("game=7,url_launch", next.getStringExtra("cmd"));
        assertTrue(controller.get().isFinishing());
    }
}
