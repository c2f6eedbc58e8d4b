// Stand-in for the IOMB measurement SDK's open app event, under the shortened name IombTracker uses.
package hc;

public class l_2 extends g_2 {
    public enum b_2 { Other }

    public l_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
