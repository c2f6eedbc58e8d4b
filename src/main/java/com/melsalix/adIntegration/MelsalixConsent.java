/*
 * Runs a GDPR consent message or privacy manager through the Sourcepoint library for an Activity.
 * collect and showPrivacyManager first check that all consent settings are loaded. If any is
 * missing, they fetch the external config and store it, then build the library and run it or open
 * the privacy manager, but only when consent is active. UI events go to an optional listener, and
 * when a main view group id was given, the consent view is added full-size when ready and removed
 * when finished. The two public constructors are exclusive, so an instance has either a listener
 * or a view group, never both.
 */
package com.melsalix.adIntegration;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sourcepoint.gdpr_cmplibrary.ConsentLibBuilder;
import com.sourcepoint.gdpr_cmplibrary.ConsentLibException;
import com.sourcepoint.gdpr_cmplibrary.GDPRConsentLib;
import com.sourcepoint.gdpr_cmplibrary.GDPRUserConsent;
import com.melsalix.adIntegration.Consent.MelsalixConsentListener;
import com.melsalix.adIntegration.ExternalConfiguration.ConfigurationManager;
import com.melsalix.adIntegration.ExternalConfiguration.MelsalixConfig;
import com.melsalix.adIntegration.ExternalConfiguration.MelsalixConfigCallback;
import com.melsalix.adIntegration.exceptions.MelsalixException;

public class MelsalixConsent {

    private final Activity context;
    private final String consentIsDisabledMessage = "Consent is disable in configuration";

    private MelsalixConsentListener listener;
    private ViewGroup mainViewGroup;

    private Boolean isActive;
    /**
     * Starts with the account id from Configuration, so arePropertiesSet depends on the other four
     * fields until a fetched config overwrites all five.
     */
    private Integer accountId = Configuration.getSourcepointConsentAccountId();
    private String property;
    private Integer propertyId;
    private String privacyManagerId;

    public MelsalixConsent(final Activity context, final MelsalixConsentListener listener) {
        this(context);
        this.listener = listener;
    }

    public MelsalixConsent(final Activity context, final int mainViewGroupId) {
        this(context);
        // findViewById returns null for an id not in the layout; mainViewGroup then stays null and
        // the consent view is never added or removed.
        this.mainViewGroup = (context.findViewById(mainViewGroupId));
    }

    private MelsalixConsent(final Activity context) {
        this.context = context;
    }

    private boolean arePropertiesSet() {
        return isActive != null &&
                accountId != null &&
                property != null &&
                propertyId != null &&
                privacyManagerId != null;
    }

    private void askForConfig(final MelsalixConfigCallback callback)
    {
        ConfigurationManager
                .getMelsalixConfig(context)
                .d(config -> callback.callback(config, null))
                .e(e -> callback.callback(null, (MelsalixException) e));
    }

    private GDPRConsentLib buildGDPRConsentLib() {
        final ConsentLibBuilder builder = GDPRConsentLib
                .newBuilder(accountId, property, propertyId, privacyManagerId, context);
        builder.setStagingCampaign(Configuration.getSourcepointIsStagingCampaign());
        setListenersToBuilder(builder);
        return builder.build();
    }

    private void callGdprLibWith(final Runnable runnable) {
        if (arePropertiesSet()) {
            runnable.run();
        } else {
            askForConfig((config, e) -> {
                // On failure the error is logged and the runnable never runs, so nothing is shown;
                // the fields stay unset and the next call fetches again.
                if (e != null) {
                    Melsalix.logError(e);
                } else {
                    saveConfiguration(config);
                    runnable.run();
                }
            });
        }
    }

    private boolean hasParent(final View view) {
        return view.getParent() != null;
    }

    private boolean isMainViewGroupSet() {return mainViewGroup != null;}

    private void removeWebView(final View view) {
        // Removes the view only when a group was given and the view is attached; a detached view
        // is left alone.
        if (!isMainViewGroupSet() || !hasParent(view)) {
            return;
        }
        mainViewGroup.removeView(view);
    }

    private void saveConfiguration(final MelsalixConfig config) {
        this.accountId = config.getSourcepointAccountId();
        this.property = config.getPropertyName();
        this.propertyId = config.getPropertyId();
        this.privacyManagerId = config.getPrivacyManagerId();
        this.isActive = config.isConsentActive();
    }

    private void setListenersToBuilder(final ConsentLibBuilder builder) {
        builder.setOnConsentUIReady(view -> {
            if (listener != null) {
                listener.OnConsentUIReady(view);
            }
            showMessageWebView(view);
        });
        builder.setOnConsentUIFinished(view -> {
            if (listener != null) {
                listener.OnConsentUIFinished(view);
            }
            removeWebView(view);
        });
        builder.setOnConsentReady(gdprUserConsent -> {
            if (listener != null) {
                listener.OnConsentReady(gdprUserConsent);
            }
        });
        builder.setOnError(consentLibException -> {
            if (listener != null) {
                listener.OnError(consentLibException);
            }
        });
    }

    private void showMessageWebView(final View view) {
        // Skipped when the view already has a parent, since ViewGroup.addView rejects a child that
        // is already attached.
        if (!isMainViewGroupSet() || hasParent(view)) {
            return;
        }
        view.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
        );
        view.bringToFront();
        view.requestLayout();
        mainViewGroup.addView(view);
    }

    private void tryToRunConsent() {
        // isActive is unboxed here; callGdprLibWith reaches this only after arePropertiesSet held
        // or a fetched config was saved.
        if (isActive) {
            final GDPRConsentLib consent = buildGDPRConsentLib();
            consent.run();
        } else {
            Melsalix.log(consentIsDisabledMessage);
        }
    }

    private void tryToShowPrivacyManager() {
        if (isActive) {
            final GDPRConsentLib consent = buildGDPRConsentLib();
            consent.showPm();
        } else {
            Melsalix.log(consentIsDisabledMessage);
        }
    }

    public void clearConsent() {
        // Unlike the other public methods, this fetches no config first; the library is built from
        // the fields as they stand, and before any fetch all of them except accountId are null.
        final GDPRConsentLib consent = buildGDPRConsentLib();
        consent.clearAllData();
    }

    public void collect() {
        this.callGdprLibWith(this::tryToRunConsent);
    }

    public void showPrivacyManager() {
        this.callGdprLibWith(this::tryToShowPrivacyManager);
    }
}
