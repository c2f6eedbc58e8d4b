// Stand-in for the IOMB measurement SDK's measurement, as IombTracker uses it: made from a setup,
// c(event) records the event it is given and logs it when debug logging is on (hc.d_2).
package de.daltalix.lib.iomb.measurements;

import android.util.Log;

import de.daltalix.lib.iomb.measurements.iomb.IOMBSetup;

import java.util.ArrayList;
import java.util.List;

public class Measurement {
    public final IOMBSetup setup;
    public final List<hc.g_2> events = new ArrayList<>();

    public Measurement(IOMBSetup setup) {
        this.setup = setup;
    }

    public void c(hc.g_2 event) {
        events.add(event);
        if (hc.d_2.enabled) {
            Log.d("IOMB", setup.clientId + " at " + setup.baseUrl + ": " + event);
        }
    }
}
