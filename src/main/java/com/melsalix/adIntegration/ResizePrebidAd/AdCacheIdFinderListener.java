package com.melsalix.adIntegration.ResizePrebidAd;

import androidx.annotation.j0;

public interface AdCacheIdFinderListener {

  void idWasFound();

  /**
   * Always given a cause: null view, no WebView, no HTML, or id absent.
   */
  void idWasNotFound(@j0 Exception exception);
}
