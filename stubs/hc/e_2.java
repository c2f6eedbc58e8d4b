// Stand-in for the IOMB measurement SDK's document event, under the shortened name IombTracker uses.
package hc;

public class e_2 extends g_2 {
    public enum b_2 { Open, Close, Edit }

    public e_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
