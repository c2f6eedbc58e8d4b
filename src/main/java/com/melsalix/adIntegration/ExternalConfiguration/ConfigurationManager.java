package com.melsalix.adIntegration.ExternalConfiguration;

import android.content.Context;

import b.m;

import com.melsalix.adIntegration.Configuration;
import com.melsalix.adIntegration.exceptions.MelsalixException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManager {

    /**
     * Settles on the main thread with the app's configuration, or fails with a MelsalixException
     * when no address is set, the server gives none, or it can't be read.
     */
    public static m<MelsalixConfig> getMelsalixConfig(final Context context) {
        return new m<>(promise -> {
            final String url = Configuration.getConfigUrl();
            if (url == null) {
                promise.reject(new MelsalixException("No configuration address is set"));
                return;
            }
            new ExternalConfigFetcher().getConfiguration(url).d(body -> {
                if (body == null) {
                    promise.reject(new MelsalixException("No configuration at " + url));
                    return;
                }
                try {
                    promise.t(new MelsalixConfig(new JSONObject(body)));
                } catch (JSONException e) {
                    promise.reject(new MelsalixException("Configuration can't be read: " + e.getMessage()));
                }
            });
        });
    }
}
