package daltalix;

import java.util.List;

public final class ConsentChecker {

    /**
     * A consent string generated from TCF data starts with "01" and holds one four-digit hex field
     * per vendor, in the order of the config's vendors, with purpose 1 in bit 0. It passes when
     * every vendor's field has purpose 1 (storing and reading on the device). Any other version,
     * such as the default "0000000000", is not checked and passes.
     */
    public static boolean check(String consent, List<Integer> vendors) {
        if (!consent.startsWith("01")) {
            return true;
        }
        for (int i = 0; i < vendors.size(); i++) {
            int start = 2 + 4 * i;
            if (consent.length() < start + 4) {
                return false;
            }
            int field;
            try {
                field = Integer.parseInt(consent.substring(start, start + 4), 16);
            } catch (NumberFormatException e) {
                return false;
            }
            if ((field & 1) == 0) {
                return false;
            }
        }
        return true;
    }
}
