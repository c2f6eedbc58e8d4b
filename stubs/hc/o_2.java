// Stand-in for the IOMB measurement SDK's view event, under the shortened name IombTracker uses.
package hc;

public class o_2 extends g_2 {
    public enum b_2 { Refreshed, Disappeared, Appeared }

    public o_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
