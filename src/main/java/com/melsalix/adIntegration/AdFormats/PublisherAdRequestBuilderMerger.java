/*
 * Fills gaps in a target request builder from a source builder while keeping every value the
 * target already has. Both builders are built once up front. Each merge step compares the two
 * built requests and writes only onto the target builder. Custom targeting keys and keywords the
 * target lacks are added. Content URL, location and publisher-provided id are copied only when the
 * target's value is null.
 */
package com.melsalix.adIntegration.AdFormats;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder;

import java.util.Set;

class PublisherAdRequestBuilderMerger {

    /**
     * Returns the same target instance it was given. Example: source targeting {a:1, b:2} and
     * target {a:9} leave the target with a:9 and b:2.
     */
    public static Builder merge(final Builder source, final Builder target) {
        final PublisherAdRequest sourceRequest = source.build();
        // targetRequest is a snapshot taken before any additions, so the presence checks below see
        // only what the target held on entry.
        final PublisherAdRequest targetRequest = target.build();
        PublisherAdRequestBuilderMerger.mergeCustomTargeting(target, sourceRequest, targetRequest);
        PublisherAdRequestBuilderMerger.mergeContentUrl(target, sourceRequest, targetRequest);
        PublisherAdRequestBuilderMerger.mergeKeywords(target, sourceRequest, targetRequest);
        PublisherAdRequestBuilderMerger.mergeLocation(target, sourceRequest, targetRequest);
        PublisherAdRequestBuilderMerger.mergePublisherProvidedId(target, sourceRequest, targetRequest);
        return target;
    }

    private static void mergeContentUrl(final Builder target, final PublisherAdRequest source, final PublisherAdRequest targetRequest) {
        final String targetUrl = targetRequest.getContentUrl();
        final String sourceUrl = source.getContentUrl();
        // Copied only when the source has a URL and the target has none; a non-null target URL is
        // never replaced.
        if (sourceUrl != null && targetUrl == null) {
            target.setContentUrl(sourceUrl);
        }
    }

    private static void mergeCustomTargeting(final Builder target, final PublisherAdRequest source, final PublisherAdRequest targetRequest) {
        final Bundle sourceBundle = source.getCustomTargeting();
        final Bundle targetBundle = targetRequest.getCustomTargeting();
        final Set<String> keys = sourceBundle.keySet();
        for (String key : keys) {
            // Target wins on conflicts: a key it already has keeps its own value.
            if (targetBundle.containsKey(key)) {
                continue;
            }
            target.addCustomTargeting(key, sourceBundle.getString(key));
        }
    }

    private static void mergeKeywords(final Builder target, final PublisherAdRequest source, final PublisherAdRequest targetRequest) {
        final Set<String> targetKeywords = targetRequest.getKeywords();
        final Set<String> sourceKeywords = source.getKeywords();
        for (String keyword : sourceKeywords) {
            // Keywords already in the target are skipped, so the merge adds no duplicate keyword.
            if (targetKeywords.contains(keyword)) {
                continue;
            }
            target.addKeyword(keyword);
        }
    }

    private static void mergeLocation(final Builder target, final PublisherAdRequest source, final PublisherAdRequest targetRequest) {
        final Location targetLocation = targetRequest.getLocation();
        final Location sourceLocation = source.getLocation();
        if (sourceLocation != null && targetLocation == null) {
            target.setLocation(sourceLocation);
        }
    }

    private static void mergePublisherProvidedId(final Builder target, final PublisherAdRequest source, final PublisherAdRequest targetRequest) {
        final String targetIdentifier = targetRequest.getPublisherProvidedId();
        final String sourceIdentifier = source.getPublisherProvidedId();
        if (sourceIdentifier != null && targetIdentifier == null) {
            target.setPublisherProvidedId(sourceIdentifier);
        }
    }
}
