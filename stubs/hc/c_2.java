// Stand-in for the IOMB measurement SDK's data event, under the shortened name IombTracker uses.
package hc;

public class c_2 extends g_2 {
    public enum b_2 { Refresh, Failed, Succeeded, Cancelled }

    public c_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
