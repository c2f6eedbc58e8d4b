// Stand-in for the IOMB measurement SDK's event base, under the shortened name IombTracker uses:
// each event kind (hc.b_2, c_2, e_2, f_2, h_2 to o_2) keeps its type, category and label here.
package hc;

public abstract class g_2 {
    public final Enum<?> type;
    public final String category;
    public final String label;

    protected g_2(Enum<?> type, String category, String label) {
        this.type = type;
        this.category = category;
        this.label = label;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + type + " (" + category + ", " + label + ")";
    }
}
