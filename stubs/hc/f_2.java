// Stand-in for the IOMB measurement SDK's download event, under the shortened name IombTracker uses.
package hc;

public class f_2 extends g_2 {
    public enum b_2 { Start, Failed, Succeeded, Cancelled }

    public f_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
