/*
 * Tests AdCacheIdFinder.findPrebidCacheId under Robolectric. The listener records "found" or the
 * simple class name of the exception it gets, and the shadow WebView lets each test hand in the
 * result of the evaluated script by hand.
 */
package com.melsalix.adIntegration.ResizePrebidAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCacheIdFinderTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> heard = new ArrayList<>();
  private final AdCacheIdFinderListener listener = new AdCacheIdFinderListener() {
    @Override
    public void idWasFound() {
      heard.add("found");
    }

    @Override
    public void idWasNotFound(Exception exception) {
      heard.add(exception.getClass().getSimpleName());
    }
  };

  /** Searches a tree with the WebView's HTML given as the JSON-encoded string it evaluates to. */
  private List<String> findInWebViewHolding(String html) {
    heard.clear();
    WebView webView = new WebView(context);
    // Passing the WebView itself as root shows that a lone WebView is searched too.
    AdCacheIdFinder.findPrebidCacheId(webView, "cache-7", listener);
    assertEquals("document.body.innerHTML", shadowOf(webView).getLastEvaluatedJavascript());
    // The value is the JSON string form evaluateJavascript yields, quotes included; null stands
    // for a page without HTML.
    shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(html);
    return heard;
  }

  @Test
  public void findsTheIdInTheFirstWebViewOfTheTree() {
    // Tree order is a TextView, then a LinearLayout holding first, then second, so first is met
    // before second.
    FrameLayout adView = new FrameLayout(context);
    LinearLayout inner = new LinearLayout(context);
    WebView first = new WebView(context);
    WebView second = new WebView(context);
    adView.addView(new TextView(context));
    adView.addView(inner);
    inner.addView(first);
    adView.addView(second);

    AdCacheIdFinder.findPrebidCacheId(adView, "cache-7", listener);
    // Answers first's script with HTML holding cache-7 as an escaped attribute value.
    shadowOf(first).getLastEvaluatedJavascriptCallback()
        .onReceiveValue("\"<div data-id=\\\"cache-7\\\"></div>\"");

    // No script ran on second, so the search stopped at the first WebView.
    assertNull(shadowOf(second).getLastEvaluatedJavascript());
    assertEquals(List.of("found"), heard);
  }

  @Test
  public void eachFailureReachesTheListenerOnceWithItsCause() {
    // cache-8 in the HTML does not count as a match for cache-7.
    assertEquals(List.of("NoCacheIdFoundException"), findInWebViewHolding("\"<div>cache-8</div>\""));
    assertEquals(List.of("NoHtmlLoadedException"), findInWebViewHolding(null));

    heard.clear();
    FrameLayout noWebView = new FrameLayout(context);
    noWebView.addView(new TextView(context));
    AdCacheIdFinder.findPrebidCacheId(noWebView, "cache-7", listener);
    // The cast selects the View overload; a null root is reported to the listener as
    // IllegalArgumentException instead of being thrown.
    AdCacheIdFinder.findPrebidCacheId((View) null, "cache-7", listener);
    assertEquals(List.of("NoWebViewFoundException", "IllegalArgumentException"), heard);
  }
}
