package com.telralix.nexus.plugins.outreach.internal.outreach;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Metadata from a a page bundle. Extracted once retrieved for internal use only. "Configuration" of page bundles
 * is performed by adding or removing the bundle.
 */
public class PageBundleMetadata
    extends ComponentSupport
{

  /**
   * Null when "expires" is absent or cannot be parsed; refresh timing then relies on the check
   * timestamp alone.
   */
  private DateTime expires;

  /**
   * Create an empty metadata object
   */
  public PageBundleMetadata() {
    setup(new Properties());
  }

  /**
   * Construct the metadata from a properties file.
   *
   * @throws IOException when the data cannot be read from the file
   */
  public PageBundleMetadata(final File mdFile) throws IOException {
    log.trace("setting up bundle metadata from file: {} (exists: {})", mdFile, mdFile.exists());

    Properties properties = new Properties();
    // A missing file throws here, before any property is read.
    FileInputStream inputStream = new FileInputStream(mdFile);
    try {
      properties.load(inputStream);
      setup(properties);
    }
    finally {
      inputStream.close();
    }
  }

  @VisibleForTesting
  PageBundleMetadata(final Properties properties) {
    setup(properties);
  }

  /**
   * Initialize incoming properties
   */
  private void setup(Properties properties) {
    Preconditions.checkNotNull(properties, "Properties must not be null");
    log.trace("setting up metadata from properties: {}", properties.size());

    // setup expires
    String expires = properties.getProperty("expires");
    // Optional Joda-Time pattern for "expires". An invalid pattern falls back to ISO format
    // without milliseconds.
    String format = properties.getProperty("expires.format");

    if (expires != null) {
      DateTimeFormatter fmt = null;
      if (format != null) {
        try {
          fmt = DateTimeFormat.forPattern(format);
        }
        catch (IllegalArgumentException e) {// NOSONAR
          log.info("Could not create formatter for '{}'", e.toString());
        }
      }

      if (fmt == null) {
        fmt = ISODateTimeFormat.dateTimeNoMillis();
      }

      // A parse failure only logs, so bad metadata never stops the bundle from loading.
      try {
        log.trace("parsing expires date: {}", expires);

        // parse expires date
        this.expires = fmt.parseDateTime(expires);
      }
      catch (IllegalArgumentException e) {// NOSONAR
        // catch invalid formatters
        log.info("Could not format 'expire' metadata: '{}' (format: {})",
            expires, format == null ? "yyyy-MM-dd'T'HH:mm:ssZZ" : format);
      }
    }
  }

  public DateTime getExpires() {
    return expires;
  }
}
