// Stand-in for Google Mobile Ads (see doubleclick/PublisherAdView): the listener an ad view
// tells how its load went.
package com.google.android.gms.ads;

public abstract class AdListener {

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdLoaded() {
  }
}
