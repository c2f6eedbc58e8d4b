/*
 * Stores the client id from initQds and the activity from the plugin's attach callback, and
 * reports a fixed version string.
 */
package flutter.agof;

import android.app.Activity;

public class QdsTracker {

    public Activity activity;
    public String logTag = "AndroidQds";
    public String clientId;

    public void setClientId(String clientId){
        this.clientId = clientId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getVersion() {
        return "3.0.2";
    }
}
