// Stand-in for the IOMB measurement SDK's hardware button event, under the shortened name IombTracker uses.
package hc;

public class i_2 extends g_2 {
    public enum b_2 { Pushed }

    public i_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
