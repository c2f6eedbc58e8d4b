/*
 * Checked exception with a fixed message: the WebView holds no HTML.
 */
package com.melsalix.adIntegration.ResizePrebidAd;

public class NoHtmlLoadedException extends Exception {

  public NoHtmlLoadedException() {
    super("The WebView holds no HTML");
  }
}
