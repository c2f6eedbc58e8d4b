package daltalix;

/**
 * How the TCF data behind an event's consent string was read.
 */
public enum ProcessingStatus {
    SUCCESS,
    INVALID_PROCESSING_DATA,
    INVALID_PRECONDITION_DATA
}
