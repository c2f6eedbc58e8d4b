/*
 * Checked exception with a fixed message: the HTML lacks the cache id.
 */
package com.melsalix.adIntegration.ResizePrebidAd;

public class NoCacheIdFoundException extends Exception {

  public NoCacheIdFoundException() {
    super("The cache id is not in the WebView's HTML");
  }
}
