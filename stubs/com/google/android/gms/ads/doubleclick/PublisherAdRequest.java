// Stand-in for Google Mobile Ads (see PublisherAdView): an ad request that keeps the custom
// targeting and the test devices its builder was given.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PublisherAdRequest {

  private final Bundle customTargeting;
  private final Set<String> testDevices;

  private PublisherAdRequest(Builder builder) {
    customTargeting = new Bundle(builder.customTargeting);
    testDevices = new LinkedHashSet<>(builder.testDevices);
  }

  public Bundle getCustomTargeting() {
    return customTargeting;
  }

  public Set<String> getTestDevices() {
    return testDevices;
  }

  public static class Builder {

    private final Bundle customTargeting = new Bundle();
    private final Set<String> testDevices = new LinkedHashSet<>();

    public Builder addCustomTargeting(String key, List<String> values) {
      customTargeting.putStringArrayList(key, new ArrayList<>(values));
      return this;
    }

    public Builder addTestDevice(String deviceId) {
      testDevices.add(deviceId);
      return this;
    }

    public PublisherAdRequest build() {
      return new PublisherAdRequest(this);
    }
  }
}
