/*
 * Declares one report method taking an Exception and returning m<Void>.
 */
package com.melsalix.adIntegration.RemoteReporting;

import b.m;

public interface ExceptionReporter {

  m<Void> report(Exception e);
}
