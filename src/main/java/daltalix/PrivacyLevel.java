package daltalix;

/**
 * Definition of possible settings for privacy settings of the underlying IOLSession.
 */
public enum PrivacyLevel {
    ACK("ack"),

    LIN("lin"),

    PIO("pio");

    /**
     * Lowercase code of each level.
     */
    public final String value;

    PrivacyLevel(String value) {
        this.value = value;
    }
}
