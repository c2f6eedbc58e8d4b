/*
 * Filters a batch of JSON events by consent before dispatch and returns a new array of the events
 * that pass. The IABTCF_gdprApplies preference decides the path. When it is not 1, each event is
 * stamped with a fixed consent string and kept. When it is 1, a non-empty consent value is checked
 * by ConsentChecker against the given vendor list.
 */
package daltalix;

import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentFilter
{

    public static JSONArray filter(JSONArray jsonToFilter, SharedPreferences preferences, List<Integer> tcfVendors) {

        // Fresh result array, but kept events are the same objects as in the input, so a stamped
        // consent value also changes the events inside jsonToFilter.
        JSONArray consentFilterdJson = new JSONArray();

        if(jsonToFilter.length() == 0){
            return consentFilterdJson;
        }

        ConsoleLog.info("Consent filtering " + jsonToFilter.length() + " events.");
        // get iab consent
        for (int i = 0; i < jsonToFilter.length(); i++) {
            try {
                JSONObject jsonEvent = jsonToFilter.getJSONObject(i);
                boolean validConsent = true;
                // Read again for every event; a missing key defaults to 1, so filtering applies
                // unless the app stored another value.
                int gdpr = preferences.getInt("IABTCF_gdprApplies", 1);
                boolean applies = gdpr == 1;

                if(!applies){
                    jsonEvent.put("consent", "0303FF03FF");
                } else {
                    // An event with no consent entry, or with an empty one, keeps validConsent
                    // true and passes unchecked.
                    boolean consentEntryExists = jsonEvent.has("consent");

                    if (consentEntryExists) {
                        String originalConsentString = jsonEvent.getString("consent");
                        // an empty consent string is not checked
                        boolean valid = !originalConsentString.isEmpty();
                        if (valid) {
                            // parse orig consent
                            validConsent = ConsentChecker.check(originalConsentString, tcfVendors);
                        }

                    }
                }

                if (validConsent) {
                    consentFilterdJson.put(jsonEvent);
                }
            } catch (JSONException e) {
                // An event that failed to read or check is logged and left out of the result, so
                // it counts as removed below.
                ConsoleLog.warning(e + " when consent filtering events:" + e.getMessage());
            } catch (Exception e) {
                ConsoleLog.warning(e + " when consent filtering events:" + e.getMessage());
            }
        }
        if (consentFilterdJson.length() == 0) {
            ConsoleLog.info("All " + jsonToFilter.length() + " events enqueued for dispatching did not pass the consent validation and will be deleted.");
        } else {
            // Example: 5 input events with 3 kept log 2 removed and 3 of 5 kept.
            int numberRemoved = jsonToFilter.length() - consentFilterdJson.length();
            ConsoleLog.info("Removed " + numberRemoved + " events that did not pass the consent validation.");
            ConsoleLog.info("Keeping " + consentFilterdJson.length() + " consent filtered events out of " + jsonToFilter.length() + " total enqueued events.");
        }

        return consentFilterdJson;
    }
}
