// Stand-in for the consent platform's library: the real one loads the consent message from its
// servers and shows it. Here run() and showPm() hand a consent view to the ui-ready and finished
// listeners, as if the user closed it at once, then a consent with nothing accepted to the
// ready listener. The stand-in keeps no consent, so clearAllData() has nothing to drop.
package com.sourcepoint.gdpr_cmplibrary;

import android.app.Activity;
import android.view.View;

public class GDPRConsentLib {

  private final ConsentLibBuilder builder;

  GDPRConsentLib(ConsentLibBuilder builder) {
    this.builder = builder;
  }

  public static ConsentLibBuilder newBuilder(Integer accountId, String property, Integer propertyId,
                                             String privacyManagerId, Activity activity) {
    return new ConsentLibBuilder(activity);
  }

  public void run() {
    View view = new View(builder.activity);
    builder.onConsentUIReady.accept(view);
    builder.onConsentUIFinished.accept(view);
    builder.onConsentReady.accept(new GDPRUserConsent());
  }

  public void showPm() {
    run();
  }

  public void clearAllData() {
  }
}
