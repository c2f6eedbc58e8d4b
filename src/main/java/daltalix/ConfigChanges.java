package daltalix;

public final class ConfigChanges {

    /**
     * True when any of the given configuration change flags is set in changes.
     */
    public static boolean matches(int[] flags, int changes) {
        for (int flag : flags) {
            if ((changes & flag) != 0) {
                return true;
            }
        }
        return false;
    }
}
