// Stand-in for the IOMB measurement SDK's gesture event, under the shortened name IombTracker uses.
package hc;

public class h_2 extends g_2 {
    public enum b_2 { Shake }

    public h_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
