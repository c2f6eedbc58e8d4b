package de.daltalix.android.qdslib;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the QDS in-app survey SDK (no registry serves it): it keeps and logs what the app
 * hands it, and shows no survey.
 */
public class QdsInappWrapper {
    public final Activity activity;
    public String surveyId;
    public String language;
    public boolean hasPermission;

    public QdsInappWrapper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the survey with the given id, in the given language.
     */
    public void u(String surveyId, String language, boolean hasPermission) {
        this.surveyId = surveyId;
        this.language = language;
        this.hasPermission = hasPermission;
        Log.i("QdsInappWrapper", "survey " + surveyId + " language " + language + " permission " + hasPermission);
    }
}
