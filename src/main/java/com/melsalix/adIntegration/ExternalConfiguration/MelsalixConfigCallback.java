/*
 * Receives a fetched MelsalixConfig, a MelsalixException, or both arguments together.
 */
package com.melsalix.adIntegration.ExternalConfiguration;

import com.melsalix.adIntegration.exceptions.MelsalixException;

public interface MelsalixConfigCallback {

    void callback(MelsalixConfig config, MelsalixException e);
}
