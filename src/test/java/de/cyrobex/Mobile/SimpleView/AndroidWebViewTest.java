/*
 * Drives AndroidWebView's WebViewClient and WebChromeClient by hand and checks what reaches its
 * native callbacks, which ShadowNatives records in the static calls list as strings led by the
 * handler. ShadowNatives extends ShadowWebView, so the same shadow also exposes the clients set on
 * the view and wasDestroyCalled. The single test walks through a page load, link handling before
 * and after setSinglePageMode(false), an error report and dispose. After dispose, callbacks carry
 * handler 0.
 */
package de.cyrobex.Mobile.SimpleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.cyrobex.Mobile.ApeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.cyrobex.Mobile.SimpleView"}, shadows = {AndroidWebViewTest.ShadowNatives.class})
public class AndroidWebViewTest
{
    static final List<String> calls = new ArrayList<>();
    // Written by the shadowed init, which the constructor is expected to call with the view
    // itself.
    static WebView initialized;

    @Implements(value = AndroidWebView.class, isInAndroidSdk = false)
    public static class ShadowNatives extends ShadowWebView
    {
        @Implementation
        public static void error(long handler, String message, int code) { calls.add(handler + " error " + message + " " + code); }
        @Implementation
        public static void finished(long handler, String url, String title, boolean backEnabled, boolean forwardEnabled) { calls.add(handler + " finished " + url); }
        @Implementation
        public static void init(long handler, WebView view) { initialized = view; }
        @Implementation
        public static void linkActivated(long handler, String url) { calls.add(handler + " link " + url); }
        @Implementation
        public static void progress(long handler, int percent) { calls.add(handler + " progress " + percent); }
        @Implementation
        public static void started(long handler, String url) { calls.add(handler + " started " + url); }
    }

    @Test
    public void pageLoadLinksErrorsAndDispose()
    {
        calls.clear();
        Activity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();
        // Handler 11 leads every callback until dispose. The link checks before
        // setSinglePageMode(false) are the ones that intercept a new URL.
        AndroidWebView view = new AndroidWebView(activity, 11, false);
        assertSame(view, initialized);
        ShadowWebView shadow = Shadows.shadowOf((WebView)view);
        WebViewClient client = shadow.getWebViewClient();

        // The clients are called directly, in the order a page load fires them, and each call
        // lands in calls in that same order.
        client.onPageStarted(view, "https://example.org/a", null);
        shadow.getWebChromeClient().onProgressChanged(view, 60);
        client.onPageFinished(view, "https://example.org/a");
        assertEquals("[11 started https://example.org/a, 11 progress 60, 11 finished https://example.org/a]", calls.toString());

        calls.clear();
        // A URL other than the loaded page, here /b, is intercepted and reported as a link, while
        // the loaded page's own URL /a loads normally.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/b"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/a"));
        view.setSinglePageMode(false);
        // After setSinglePageMode(false) a new URL is neither intercepted nor reported, so /b is
        // the only link in the list below.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/c"));
        // The variant of onReceivedError with an int code is used; its description and code -2
        // reach error.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.org/c");
        assertEquals("[11 link https://example.org/b, 11 error no host -2]", calls.toString());

        FrameLayout parent = new FrameLayout(activity);
        // Gives the view a parent so the test can see dispose detach it.
        parent.addView(view);
        view.dispose();
        assertNull(view.getParent());
        assertTrue(shadow.wasDestroyCalled());
        // Callbacks still arrive after dispose, but now carry handler 0.
        calls.clear();
        client.onPageStarted(view, "https://example.org/d", null);
        assertEquals("[0 started https://example.org/d]", calls.toString());
    }
}
