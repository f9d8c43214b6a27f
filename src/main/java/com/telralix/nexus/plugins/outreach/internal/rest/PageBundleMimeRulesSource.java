package com.telralix.nexus.plugins.outreach.internal.rest;

import com.telralix.nexus.plugins.outreach.internal.LogUtils;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundle;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundleEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.mime.RegexpMimeRulesSource;

/**
 * Page bundles may include a mime.properties file whose entries are added as mime rules. In the
 * properties, the keys are file types (eg. html, txt), the values are the mime types.
 *
 * Example: svg=image/svg+xml
 */
public class PageBundleMimeRulesSource
    extends RegexpMimeRulesSource
{
  private static final Logger log = LoggerFactory.getLogger(PageBundleMimeRulesSource.class);

  /**
   * Modification time of mime.properties when the rules were loaded; it stays zero if the file was
   * absent.
   */
  private long tstamp;

  public PageBundleMimeRulesSource(final PageBundle bundle) {
    setup(bundle.getEntry("mime.properties"));
  }

  private void setup(final PageBundleEntry entry) {
    // A missing file adds no custom rules. A read failure is logged, and since loading precedes
    // every addRule, it also leaves none.
    if (entry.exists()) {
      // remember the timestamp of the entry for later
      tstamp = entry.getTime();
      // look for mime rules
      try (InputStream in = entry.getContent().getInput()) {
        setup(in);
      }
      catch (IOException e) {
        LogUtils.logThrowable(log, "Could not setup custom mime rules", e);
      }
    }
  }

  private void setup(final InputStream in) throws IOException {
    Properties properties = new Properties();
    properties.load(in);
    setup(properties);
  }

  private void setup(final Properties properties) {
    // Each key k becomes the pattern ".*\.k$", so svg matches "icons/logo.svg". The key is not
    // escaped, so regex characters in it keep their meaning.
    for (Object key : properties.keySet()) {
      // add each rule to the super
      super.addRule(".*\\." + key + "$", properties.getProperty(key.toString(), "application/octet-stream"));
    }
  }

  /**
   * Check if the cache is still good and not in need to re-running {@link #setup(PageBundleEntry)}.
   *
   * @param bundle page bundle to check
   * @return true if still valid, false otherwise
   */
  public boolean isValidFor(PageBundle bundle) {
    PageBundleEntry entry = bundle.getEntry("mime.properties");
    // When mime.properties is absent this is always false, so a bundle without the file gets a new
    // source on every lookup.
    return entry.exists() && entry.getTime() == tstamp;
  }

}
