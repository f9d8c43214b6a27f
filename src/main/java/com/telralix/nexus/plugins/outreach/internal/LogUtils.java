package com.telralix.nexus.plugins.outreach.internal;

import java.util.Arrays;

import org.slf4j.Logger;

/**
 * Helpers that pick a log level from the kind of throwable.
 */
public class LogUtils
{
  /**
   * In case of a nested RuntimeException, WARN the message
   * Otherwise,
   *      - DEBUG the message if DEBUG is enabled
   *      - else, INFO the toString of the Exception.
   */
  public static void logThrowable(final Logger log, final String format, final Throwable t) {
    if (t instanceof RuntimeException) {
      log.warn(format, t);
    }
    else {
      if (log.isDebugEnabled()) {
        log.debug(format, t);
      }
      else {
        if (t != null) {
          // At INFO only toString is logged, without a stack trace. A format lacking "{}" gets
          // "\n{}" appended so the text still shows, e.g. "Fetch failed" becomes "Fetch
          // failed\n{}".
          log.info(format + (format.contains("{}") ? "" : "\n{}"), t.toString());
        }
        else {
          log.info(format, t);
        }
      }
    }
  }

  /**
   * In case of a nested RuntimeException, WARN the message
   * Otherwise,
   *      - DEBUG the message if DEBUG is enabled
   *      - else, INFO the toString of the Exception.
   */
  public static void logThrowable(final Logger log, final String format, final Object... args) {
    // Null or empty args log the format alone at INFO.
    if (args == null || args.length == 0) {
      log.info(format);
    }
    else {
      // Only the last argument is treated as the throwable, as in SLF4J's convention.
      Object t = args[args.length-1];
      if (t instanceof RuntimeException) {
        log.warn(format, args);
      }
      else if (t instanceof Throwable) {
        if (log.isDebugEnabled()) {
          log.debug(format, args);
        }
        else {
          if (t != null) {
            // Works on a copy, so the caller's array keeps its throwable.
            Object[] argsCopy = Arrays.copyOf(args, args.length);
            argsCopy[argsCopy.length-1] = t.toString();
            log.info(format, argsCopy);
          }
          else {
            log.info(format, args);
          }
        }
      }
      else {
        log.info(format, args);
      }
    }
  }
}
