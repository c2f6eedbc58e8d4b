// Stand-in for the IOMB measurement SDK's audio event, under the shortened name IombTracker uses.
package hc;

public class b_2 extends g_2 {
    public enum b_3 { Play, Replay, Next, Previous, Pause, Stop, SeekForward, SeekBack }

    public b_2(b_3 type, String category, String label) {
        super(type, category, label);
    }
}
