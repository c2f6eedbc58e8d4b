// Stand-in for the IOMB measurement SDK's in-app purchase event, under the shortened name IombTracker uses.
package hc;

public class j_2 extends g_2 {
    public enum b_2 { Started, Cancelled, Finished }

    public j_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
