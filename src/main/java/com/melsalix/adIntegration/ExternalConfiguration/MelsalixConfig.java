/*
 * Turns the remote configuration's JSON object into immutable fields when it is constructed. The
 * getters return those fields unchanged and never read the JSON again.
 */
package com.melsalix.adIntegration.ExternalConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's remote configuration, one JSON object with every key required:
 * {"sourcepointAccountId": 1, "propertyName": "app.example", "propertyId": 2,
 * "privacyManagerId": "3", "consentActive": true}
 */
public class MelsalixConfig {

    private final Integer sourcepointAccountId;
    private final String propertyName;
    private final Integer propertyId;
    private final String privacyManagerId;
    private final Boolean consentActive;

    /**
     * Each get call throws a JSONException when its key is missing or its value can't be coerced.
     * The exception leaves the constructor, so no instance exists with missing fields.
     */
    public MelsalixConfig(final JSONObject json) throws JSONException {
        sourcepointAccountId = json.getInt("sourcepointAccountId");
        propertyName = json.getString("propertyName");
        propertyId = json.getInt("propertyId");
        // getString also accepts a number, so "privacyManagerId": 3 is read as "3".
        privacyManagerId = json.getString("privacyManagerId");
        consentActive = json.getBoolean("consentActive");
    }

    public Integer getSourcepointAccountId() {
        return sourcepointAccountId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Integer getPropertyId() {
        return propertyId;
    }

    public String getPrivacyManagerId() {
        return privacyManagerId;
    }

    public Boolean isConsentActive() {
        return consentActive;
    }
}
