package daltalix;

/**
 * Build constants of the tracking library, built as a release.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
