/*
 * Base for ad loaders that send ad-manager requests either straight away or after a Prebid call.
 * The constructor requires an Activity context, then passes the configured server URL, timeout and
 * context to static calls on k_2 and x. Subclasses supply the request builder, the bid ad unit and
 * the final callDfp step. storeAdUnit must run before either request method, because both read
 * adUnit's targeting, id and timeout. Every request advances numberOfCalls, which picks the log
 * suffix for callDfp, and the first completed bid callback's result and built request are kept for
 * reuse.
 */
package com.melsalix.adIntegration.AdFormats;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder;
import com.melsalix.adIntegration.AdUnit.MelsalixAdUnit;
import com.melsalix.adIntegration.Configuration;
import com.melsalix.adIntegration.Melsalix;
import com.melsalix.adIntegration.exceptions.ContextException;
import com.melsalix.adIntegration.exceptions.MelsalixException;

import java.util.HashMap;
import java.util.Set;

import l.c.a.b0;
import l.c.a.c_2;
import l.c.a.k_2;
import l.c.a.x;

public abstract class LoadableAd extends AdListener {

    /**
     * Holds one log suffix for each of the first three calls of an instance, indexed by
     * numberOfCalls: "", then "a", then "b"; later calls keep "b".
     */
    private final static String[] requestSuffixes = new String[]{"", "a", "b"};

    /**
     * Assigned only inside the bid callback; while it is null, callPrebidThenDfp starts a new bid
     * call, and once it is set that method resends prebidSuccessRequestData instead.
     */
    private b0 prebidResult;
    protected Context context;
    protected MelsalixAdUnit adUnit;

    /**
     * Boxed counter advanced by every request; its value before the increment picks the log
     * suffix.
     */
    private Integer numberOfCalls = 0;
    private String prebidAdCacheId;
    private PublisherAdRequest prebidSuccessRequestData;

    public LoadableAd(Context context) throws MelsalixException {

        this.context = context;

        // A null or non-Activity context throws here, before any of the static client setup below
        // runs.
        this.validateContext();

        // Host and timeout are read from Configuration each time an instance is built, so these
        // static calls repeat for every new instance.
        this.setPrebidServerHost();
        this.setPrebidApplicationContext();

    }

    protected abstract void callDfp(PublisherAdRequest adRequest, String logSuffix);

    protected abstract void onPrebidResponse(PublisherAdRequest publisherAdRequest, b0 prebidResult);

    protected abstract c_2 getPrebidAdUnit();

    protected abstract Builder getAdRequestBuilder();

    protected void storeAdUnit(MelsalixAdUnit adUnit) {
        this.adUnit = adUnit;
    }

    private void setPrebidServerHost() {
        k_2.CUSTOM.b(Configuration.getPrebidUrl());
        x.n(k_2.CUSTOM);
        x.q(Configuration.getPrebidTimeout());
    }

    private void setPrebidApplicationContext() {
        x.k(this.context);
    }

    protected void validateContext() throws ContextException {
        // The ad unit is usually not stored yet when this runs from the constructor
        String adUnitId = adUnit != null ? adUnit.getFullDfpAdUnitId() : null;

        if (this.context == null) {
            throw new ContextException("Context is not provided", adUnitId);
        }

        if (!(this.context instanceof Activity)) {
            throw new ContextException("Context is not instance of Activity", adUnitId);
        }
    }

    protected void callDfpOnly() {
        Builder builder = this.getAdRequestBuilder();
        this.addCustomTargetingFromAdUnit(builder);
        final PublisherAdRequest dfpRequest = builder.build();
        // numberOfCalls++ passes the old value, so the first request logs with "" and the second
        // with "a".
        this.callDfp(dfpRequest, this.getSuffix(this.numberOfCalls++));
    }

    protected void callPrebidThenDfp() {

        // A fresh empty request; inside the callback this same object's custom targeting is read
        // for the cache id and the bid keys.
        final PublisherAdRequest publisherAdRequest = this.createClearPublisherAdRequest();
        final c_2 prebidAdUnit = this.getPrebidAdUnit();

        // prebidResult is assigned only when the callback runs, so a second call made before then
        // also takes this branch and starts another bid call.
        if(this.prebidResult == null) {

            prebidAdUnit.f(publisherAdRequest, (b0 prebidResult) -> {

                Melsalix.log("Prebid result: "+ prebidResult.toString());

                this.prebidResult = prebidResult;
                this.prebidAdCacheId = this.getPrebidAdCacheIdFromTargeting(publisherAdRequest);

                // onPrebidResponse runs before the ad-manager request is built, and the built
                // request is then stored so the else branch can resend it.
                this.onPrebidResponse(publisherAdRequest, prebidResult);

                this.prebidSuccessRequestData = this.createDfpRequest(publisherAdRequest);
                this.callDfp(this.prebidSuccessRequestData, this.getSuffix(this.numberOfCalls++));

            });
        } else {
            // No new bid call: the stored request, with its old bid targeting and metadata, is
            // sent again under the next suffix.
            this.callDfp(this.prebidSuccessRequestData, this.getSuffix(this.numberOfCalls++));
        }

    }

    private PublisherAdRequest createClearPublisherAdRequest() {
        return (new Builder()).build();
    }

    /**
     * Assembly order on the subclass's builder: mapped bid keys, then metadata, then the ad unit's
     * own targeting, then the optional timeout.
     */
    private PublisherAdRequest createDfpRequest(PublisherAdRequest publisherAdRequest) {
        Builder builder = this.getAdRequestBuilder();
        this.addBidsIntoCustomTargeting(publisherAdRequest, builder);
        this.addMelsalixMetadata(builder);
        this.addCustomTargetingFromAdUnit(builder);
        this.setAdRequestTimeoutIfExists(builder);
        return builder.build();
    }

    private void addBidsIntoCustomTargeting(PublisherAdRequest publisherAdRequest, Builder builder) {
        Bundle customTargeting = publisherAdRequest.getCustomTargeting();
        for (CustomTargetingMapping map: CustomTargetingMapping.values()) {
            // Copies each value stored under hbKey to ylKey; a key missing from the bid targeting
            // yields null from getString, and that null is still passed on.
            builder.addCustomTargeting(map.ylKey, customTargeting.getString(map.hbKey));
        }
    }

    private void addMelsalixMetadata(Builder builder) {
        // Example with prebidConfigId 42: SUCCESS gives melsalix_meta "pid:42.sb:t.pr:t", and any
        // other result gives "pid:42.sb:f".
        if (prebidResult == b0.SUCCESS) {
            builder.addCustomTargeting("melsalix_sucbid", "true");
            builder.addCustomTargeting("melsalix_meta", "pid:" + adUnit.prebidConfigId + ".sb:t.pr:t");
        } else {
            builder.addCustomTargeting("melsalix_sucbid", "false");
            builder.addCustomTargeting("melsalix_meta", "pid:" + adUnit.prebidConfigId + ".sb:f");
        }
    }

    private void addCustomTargetingFromAdUnit(Builder builder) {
        // Every entry of the ad unit's map is added; adUnit must already be stored, or this line
        // throws NullPointerException.
        HashMap<String, String> packedCustomTargeting = this.adUnit.getCustomTargeting();
        Set<String> packedCustomTargetingKeys = packedCustomTargeting.keySet();
        for(String key: packedCustomTargetingKeys) {
            builder.addCustomTargeting(key, packedCustomTargeting.get(key));
        }
    }

    private void setAdRequestTimeoutIfExists(Builder builder) {
        // With no timeout on the ad unit, the builder keeps its default.
        if (adUnit.getDfpAdRequestTimeoutInMs() != null) {
            builder.setHttpTimeoutMillis(adUnit.getDfpAdRequestTimeoutInMs());
        }
    }

    private String getPrebidAdCacheIdFromTargeting(PublisherAdRequest publisherAdRequest) {
        return publisherAdRequest.getCustomTargeting().getString(CustomTargetingMapping.cache_id.hbKey);
    }

    private String getSuffix(int callNumber) {
        // Math.min clamps the index to 2, so for example callNumber 5 reads requestSuffixes[2] and
        // later calls never run off the array.
        return this.requestSuffixes[Math.min(callNumber, requestSuffixes.length - 1)];
    }

    /**
     * Null until the first bid callback has run.
     */
    public String getPrebidAdCacheId() {
        return this.prebidAdCacheId;
    }

}
