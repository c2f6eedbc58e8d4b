// Stand-in for the IOMB measurement SDK's login event, under the shortened name IombTracker uses.
package hc;

public class k_2 extends g_2 {
    public enum b_2 { Logout, Succeeded, Failed }

    public k_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
