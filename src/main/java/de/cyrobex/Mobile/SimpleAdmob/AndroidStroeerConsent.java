/*
 * Connects the consent library to native code: init sets the application name once, and create
 * builds a consent object whose listener forwards each event, along with the caller's handler, to
 * a static native. When consent is ready, the accepted vendor, category, special-feature and
 * legitimate-interest lists are kept in static fields, and the vendor list is passed on as an
 * Object array.
 */
package de.cyrobex.Mobile.SimpleAdmob;

import android.app.Activity;
import android.view.View;

import com.sourcepoint.gdpr_cmplibrary.ConsentLibException;
import com.sourcepoint.gdpr_cmplibrary.GDPRUserConsent;
import com.melsalix.adIntegration.Consent.MelsalixConsentListener;
import com.melsalix.adIntegration.Melsalix;
import com.melsalix.adIntegration.MelsalixConsent;

import java.util.ArrayList;

public class AndroidStroeerConsent
{
	private static boolean s_init;
	
    private static ArrayList<String> acceptedVendors;
    private static ArrayList<String> acceptedCategories;
    private static ArrayList<String> specialFeatures;
    private static ArrayList<String> legIntCategories;

	/**
	 * Only the first call takes effect; later calls with another name are ignored.
	 */
	public static void init(String appName) {
        if (!s_init) {
            Melsalix.setApplicationName(appName);
            s_init = true;
        }
	}

    /**
     * Returns null for a null activity or when construction throws; the listener captures handler,
     * so each consent object reports to its own native owner.
     */
    public static MelsalixConsent create(long handler, final Activity activity)
    {
        if (activity == null) {
            return null;
        }

        try {
            return new MelsalixConsent(activity, new MelsalixConsentListener()
            {
                @Override
                public void OnConsentReady(GDPRUserConsent gdprUserConsent)
                {
                    // These statics are shared by all instances and are overwritten by whichever
                    // consent becomes ready last.
                    acceptedVendors = gdprUserConsent.acceptedVendors;
                    acceptedCategories = gdprUserConsent.acceptedCategories;
                    specialFeatures = gdprUserConsent.specialFeatures;
                    legIntCategories = gdprUserConsent.legIntCategories;
                    ready(handler, acceptedVendors.toArray());
                }

                @Override
                public void OnError(ConsentLibException e)
                {
					System.out.println("SimpleAdmob::AndroidStroeerConsent consent error: " + e.getMessage());
                    error(handler, e.getMessage());
                }

                @Override
                public void OnConsentUIReady(View consentView)
                {
                    uiready(handler, consentView);
                }

                @Override
                public void OnConsentUIFinished(View consentView)
                {
                    finished(handler, consentView);
                }


            });
        } catch (Exception e) {
        	System.out.println("AndroidStroeerConsent exception on 'create': " + e.getMessage());
        	return null;
        }
    }




    // natives
    public native static void ready(long handler, Object[] array);
    public native static void error(long handler, String errorCode);
	public native static void uiready(long handler, View consent);
	public native static void finished(long handler, View consent);
}
