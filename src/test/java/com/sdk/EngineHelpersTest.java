/*
 * Runs the engine's helpers inside a Robolectric-built TaptapLauncher. SCEWebView adds a WebView
 * to the SDL content view and maps its rect, URL, HTML and visibility calls onto that view.
 * DeviceTools.getSafeInsets reads the window's display cutout. Each test builds its own launcher.
 */
package com.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.util.Base64;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.webkit.WebView;

import com.sdk.taptap.TaptapLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import sce.commonfunction.DeviceTools;
import sce.webview.SCEWebView;

@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {

    @Test
    public void webViewLiesOverTheSdlView() {
        TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class).setup().get();
        SCEWebView sce = new SCEWebView(launcher);
        ViewGroup content = (ViewGroup) SDLActivity.getContentView();
        // The web view is the second child, so it draws after, and over, the first.
        assertEquals(2, content.getChildCount());
        WebView web = (WebView) content.getChildAt(1);

        // setRect(x, y, width, height) puts the size in the layout params and the position in the
        // view's x and y, so (10, 20, 300, 200) gives a 300 by 200 view at 10, 20.
        sce.setRect(10, 20, 300, 200);
        assertEquals(300, web.getLayoutParams().width);
        assertEquals(200, web.getLayoutParams().height);
        assertEquals(10f, web.getX(), 0f);
        assertEquals(20f, web.getY(), 0f);

        sce.loadUrl("http://example.test/page");
        assertEquals("http://example.test/page", shadowOf(web).getLastLoadedUrl());
        // A plain loadData call would read the '#' and '%' as URL syntax; the test checks that the
        // HTML travels base64-encoded and decodes back unchanged.
        sce.loadHtmlString("<p>#1 is 100%</p>");
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        assertEquals("base64", data.encoding);
        assertEquals("<p>#1 is 100%</p>", new String(Base64.decode(data.data, Base64.DEFAULT)));

        // Hidden means INVISIBLE, not GONE, so the view keeps its place in the layout.
        sce.setVisible(false);
        assertEquals(View.INVISIBLE, web.getVisibility());
        sce.setVisible(true);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void safeInsetsAreTheCutoutsInRectOrder() {
        TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class).setup().get();
        // Before any cutout the result is four zeros, in left, top, right, bottom order.
        assertArrayEquals(new int[] {0, 0, 0, 0}, DeviceTools.getSafeInsets(launcher, 0));

        // the window gets a cutout (set in the view root's insets state, as the window manager would)
        ViewRootImpl root = launcher.getWindow().getDecorView().getViewRootImpl();
        // The safe insets are left 10, top 80, right 0 and bottom 20; the rects are the left, top,
        // right (none) and bottom cutout bounds.
        root.getInsetsController().getState().setDisplayCutout(new DisplayCutout(Insets.of(10, 80, 0, 20),
                new Rect(0, 200, 10, 300), new Rect(100, 0, 200, 80), null, new Rect(100, 450, 200, 470)));
        // Passing true makes the view root rebuild its window insets from the state just changed,
        // so the launcher sees the cutout.
        ReflectionHelpers.callInstanceMethod(root, "getWindowInsets", ClassParameter.from(boolean.class, true));
        assertArrayEquals(new int[] {10, 80, 0, 20}, DeviceTools.getSafeInsets(launcher, 0));
    }
}
