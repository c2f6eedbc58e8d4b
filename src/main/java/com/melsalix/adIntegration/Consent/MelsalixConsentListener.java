/*
 * Callbacks through which MelsalixConsent hands on the consent library's results: consent ready,
 * errors, and the consent view appearing and finishing.
 */
package com.melsalix.adIntegration.Consent;

import android.view.View;

import com.sourcepoint.gdpr_cmplibrary.ConsentLibException;
import com.sourcepoint.gdpr_cmplibrary.GDPRUserConsent;

/**
 * What MelsalixConsent passes on from the consent library.
 */
public interface MelsalixConsentListener {

    void OnConsentReady(GDPRUserConsent gdprUserConsent);

    void OnError(ConsentLibException e);

    void OnConsentUIReady(View consentView);

    void OnConsentUIFinished(View consentView);
}
