// Stand-in for the IOMB measurement SDK's entry point, under the shortened name IombTracker uses:
// d(setup) creates the measurement for a setup.
package hc;

import de.daltalix.lib.iomb.measurements.Measurement;
import de.daltalix.lib.iomb.measurements.iomb.IOMBSetup;

public class q_2 {
    public static Measurement d(IOMBSetup setup) {
        return new Measurement(setup);
    }
}
