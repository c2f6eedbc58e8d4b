// Stand-in for the consent platform's library builder (see GDPRConsentLib): keeps the listeners
// that GDPRConsentLib calls.
package com.sourcepoint.gdpr_cmplibrary;

import android.app.Activity;
import android.view.View;

import java.util.function.Consumer;

public class ConsentLibBuilder {

  final Activity activity;
  Consumer<View> onConsentUIReady;
  Consumer<View> onConsentUIFinished;
  Consumer<GDPRUserConsent> onConsentReady;

  ConsentLibBuilder(Activity activity) {
    this.activity = activity;
  }

  public void setStagingCampaign(boolean staging) {
  }

  public void setOnConsentUIReady(Consumer<View> listener) {
    onConsentUIReady = listener;
  }

  public void setOnConsentUIFinished(Consumer<View> listener) {
    onConsentUIFinished = listener;
  }

  public void setOnConsentReady(Consumer<GDPRUserConsent> listener) {
    onConsentReady = listener;
  }

  /** The stand-in raises no errors, so this listener is never called. */
  public void setOnError(Consumer<ConsentLibException> listener) {
  }

  public GDPRConsentLib build() {
    return new GDPRConsentLib(this);
  }
}
