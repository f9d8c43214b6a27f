/*
 * Checks that LogUtils.logThrowable picks the log level from the exception type and passes either
 * the exception or only its text to the logger.
 */
package com.telralix.nexus.plugins.outreach.internal;

import java.io.IOException;

import org.junit.Test;
import org.slf4j.Logger;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

public class LogUtilsTest
{
  @Test
  public void levelFollowsTheThrowable() {
    Logger log = mock(Logger.class);
    IllegalStateException runtime = new IllegalStateException("bad");
    LogUtils.logThrowable(log, "Reading {} failed", "md", runtime);
    // A runtime exception is logged at warn with the exception object itself as the last argument,
    // so its stack trace is kept.
    verify(log).warn("Reading {} failed", new Object[] {"md", runtime});

    LogUtils.logThrowable(log, "Reading {} failed", "md", new IOException("gone"));
    // A checked IOException is logged at info with only its toString text instead of the
    // exception.
    verify(log).info("Reading {} failed", new Object[] {"md", "java.io.IOException: gone"});

    LogUtils.logThrowable(log, "Closing failed", new IOException("stuck"));
    // Without a message argument, "\n{}" is appended to the message so the exception text still
    // has a placeholder.
    verify(log).info("Closing failed\n{}", "java.io.IOException: stuck");
  }
}
