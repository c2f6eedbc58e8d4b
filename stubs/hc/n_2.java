// Stand-in for the IOMB measurement SDK's video event, under the shortened name IombTracker uses.
package hc;

public class n_2 extends g_2 {
    public enum b_2 { Play, Replay, Next, Previous, Pause, Stop, SeekForward, SeekBack }

    public n_2(b_2 type, String category, String label) {
        super(type, category, label);
    }
}
