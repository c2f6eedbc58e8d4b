// Stand-in for Google Mobile Ads' banner view: the real SDK fetches ads from Google's servers,
// which can't be had here. This view "loads" a request by telling its listener, on the main
// thread, that an ad of its first accepted size arrived, or, with no sizes, that the request was
// invalid. A destroyed view tells nothing more.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

  private String adUnitId;
  private AdSize[] adSizes = new AdSize[0];
  private AdSize adSize;
  private AdListener adListener;

  public PublisherAdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSizes(AdSize... adSizes) {
    this.adSizes = adSizes;
  }

  public AdSize getAdSize() {
    return adSize;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  public void loadAd(PublisherAdRequest request) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (adListener == null) {
        return;
      }
      if (adUnitId == null || adSizes.length == 0) {
        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        return;
      }
      adSize = adSizes[0];
      adListener.onAdLoaded();
    });
  }

  public void destroy() {
    adListener = null;
  }
}
