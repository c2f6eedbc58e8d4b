/*
 * Checked exception carrying only a message, as ConfigurationManager's rejections use.
 */
package com.melsalix.adIntegration.exceptions;

public class MelsalixException extends Exception {

    public MelsalixException(final String message) {
        super(message);
    }
}
