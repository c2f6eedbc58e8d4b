// Stand-in for the IOMB measurement SDK's push event, under the shortened name IombTracker uses.
package hc;

public class m_2 extends g_2 {
    public enum b_2 { Received }

    public m_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
