// Stand-in for the IOMB measurement SDK's debug switch, under the shortened name IombTracker uses:
// d(true) turns on the logging of each measured event.
package hc;

public class d_2 {
    public static volatile boolean enabled;

    public static void d(boolean enabled) {
        d_2.enabled = enabled;
    }
}
