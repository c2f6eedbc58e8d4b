/*
 * Holds one shared instance with a debug flag and a common ad request builder, plus static helpers
 * that log under the tag "Melsalix".
 */
package com.melsalix.adIntegration;

import android.util.Log;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder;

public class Melsalix
{
    private static Melsalix MelsalixInstance;

    public boolean debug                                    = false;

    public Builder publisherAdRequestBuilder                = new Builder();


    private Melsalix()
    {
        // Only the first instance constructed is registered, so from then on getInstance returns
        // that same object.
        if(MelsalixInstance == null)
        {
            MelsalixInstance = this;
        }
    }

    public static Melsalix getInstance()
    {
        return MelsalixInstance != null ? MelsalixInstance : new Melsalix();
    }

    public static void log(final String logger)
    {
        Log.d("Melsalix", logger);
    }

    public static void logError(final Exception e)
    {
        Log.e("Melsalix", e.getMessage());
    }

    public static void setApplicationName(String applicationName) {
        Configuration.setApplicationName(applicationName);
    }

    public Builder getPublisherAdRequestBuilder() {

        // Runs on every call while debug is on, adding the test device to the same shared builder
        // again each time.
        if(this.debug) {
            this.publisherAdRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        }
        return this.publisherAdRequestBuilder;
    }
}
