/*
 * Checked exception with a fixed message: the ad view lacks any WebView.
 */
package com.melsalix.adIntegration.ResizePrebidAd;

public class NoWebViewFoundException extends Exception {

  public NoWebViewFoundException() {
    super("The ad view holds no WebView");
  }
}
