/*
 * Two callbacks: found, or not found with a non-null cause.
 */
package com.melsalix.adIntegration.ResizePrebidAd;

import androidx.annotation.NonNull;

public interface AdCacheIdFinderListener {

  void idWasFound();

  void idWasNotFound(@NonNull Exception exception);
}
