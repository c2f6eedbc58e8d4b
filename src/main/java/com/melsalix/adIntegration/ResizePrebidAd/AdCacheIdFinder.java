/*
 * Checks whether a rendered ad contains a given id. findPrebidCacheId walks the ad's view tree
 * depth-first for the first WebView, asks it for document.body.innerHTML, and tells the listener
 * whether the id occurs in that text. A null view and a tree without a WebView are reported
 * synchronously, while the HTML check reports later from the evaluateJavascript callback.
 */
package com.melsalix.adIntegration.ResizePrebidAd;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import l.c.a.m;

public class AdCacheIdFinder {

  private static final String INNER_HTML_SCRIPT = "document.body.innerHTML";

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static void findCacheIdInWebViewList(WebView webView, final String id,
                                               final AdCacheIdFinderListener listener) {
    // evaluateJavascript needs API 19 and returns the value JSON-encoded, so the substring test
    // runs on the quoted, escaped HTML.
    webView.evaluateJavascript(INNER_HTML_SCRIPT, (String result) -> {
      if (result == null) {
        listener.idWasNotFound(new NoHtmlLoadedException());
      } else if (id != null && result.contains(id))  {
        listener.idWasFound();
      } else {
        listener.idWasNotFound(new NoCacheIdFoundException());
      }
    });
  }

  public static void findPrebidCacheId(@Nullable View adView, String id,
                                       AdCacheIdFinderListener listener) {
    if (adView == null) {
      warnAndTriggerFailure(new IllegalArgumentException("adView is null"), listener);
      return;
    }
    WebView webview = recursivelyFindWebView(adView);
    if (webview == null) {
      warnAndTriggerFailure(new NoWebViewFoundException(), listener);
      return;
    }
    findCacheIdInWebViewList(webview, id, listener);
  }

  private static WebView recursivelyFindWebView(@Nullable View view) {
    // A recursive call which iterates over all views looking for one with class of "WebView"
    if (view instanceof ViewGroup) {
      ViewGroup adViewGroup = (ViewGroup) view;   // view is an instance of ViewGroup
      // WebView extends ViewGroup, so this test sits inside the ViewGroup branch; a plain View
      // leaf falls through to null.
      if (adViewGroup instanceof WebView) {       // The ViewGroup is itself the WebView
        return (WebView) adViewGroup;
      } else {                                    // Still have ViewGroups to check
        // Children are tried in index order, and the first match at any depth wins.
        for(int i = 0; i < adViewGroup.getChildCount(); i++) {
          WebView wv = recursivelyFindWebView(adViewGroup.getChildAt(i));
          if (wv != null) {
            return wv;
          }
        }
      }
    }
    return null;
  }

  private static void warnAndTriggerFailure(
      Exception e, AdCacheIdFinderListener listener) {
    m.n(e.getMessage());
    listener.idWasNotFound(e);
  }

}
