package daltalix;

/**
 * Codes that the collector may answer a batch with. Each resets the config's expiry date; C2
 * falls back to the bundled default config and C3 loads the config again at once.
 */
public enum ResetReason {
    C1,
    C2,
    C3
}
