/*
 * Covers PageBundle entry lookup and expiry handling, and PageBundleMetadata parsing of the
 * expires property. Each bundle is a zip written to outreach/id under a temporary root and opened
 * as PageBundle(root, "id").
 */
package com.telralix.nexus.plugins.outreach.internal.outreach;

import com.google.common.io.Files;
import com.telralix.nexus.plugins.outreach.OutreachFixture;

import java.io.File;
import java.util.Properties;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PageBundleTest
{
  @Rule
  public final TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Entries are name and content pairs, passed to OutreachFixture.zip.
   */
  private PageBundle bundle(final String... entries) throws Exception {
    File file = new File(tmp.getRoot(), "outreach/id");
    Files.createParentDirs(file);
    Files.write(OutreachFixture.zip(entries), file);
    return new PageBundle(tmp.getRoot(), "id");
  }

  @Test
  public void entryLookup() throws Exception {
    PageBundle bundle = bundle("index.html", "root", "docs/index.html", "docs", "docs/a.css", "a");

    // An empty or null name resolves to index.html, and a folder name such as docs resolves to
    // docs/index.html.
    assertEquals("index.html", bundle.getEntry("").getName());
    assertEquals("index.html", bundle.getEntry(null).getName());
    assertEquals("docs/index.html", bundle.getEntry("docs").getName());
    assertEquals("docs/a.css", bundle.getEntry("docs/a.css").getName());
    // A missing entry comes back as an object whose exists is false, not as null.
    assertFalse(bundle.getEntry("none.html").exists());
  }

  @Test
  public void expiresFormats() {
    Properties properties = new Properties();
    // Without expires.format the value is read as an ISO timestamp, here in UTC.
    properties.setProperty("expires", "2030-01-02T03:04:05Z");
    assertEquals(new DateTime(2030, 1, 2, 3, 4, 5, DateTimeZone.UTC).getMillis(),
        new PageBundleMetadata(properties).getExpires().getMillis());

    // expires.format switches the pattern; a date-only value compares equal to midnight in the
    // default time zone.
    properties.setProperty("expires.format", "yyyyMMdd");
    properties.setProperty("expires", "20300102");
    assertEquals(new DateTime(2030, 1, 2, 0, 0), new PageBundleMetadata(properties).getExpires());

    // A value that does not parse yields no expiry rather than an exception.
    properties.setProperty("expires", "tomorrow");
    assertNull(new PageBundleMetadata(properties).getExpires());
  }

  @Test
  public void expiredBundleIsDeletedOnRefresh() throws Exception {
    // The zip carries its own .metadata entry, expired in 2000, so opening the bundle removes the
    // bundle file while id.metadata stays on disk.
    PageBundle bundle = bundle("index.html", "old", ".metadata", "expires=2000-01-01T00:00:00Z");

    assertFalse(bundle.exists());
    assertFalse(new File(tmp.getRoot(), "outreach/id").exists());
    assertTrue(new File(tmp.getRoot(), "outreach/id.metadata").exists());
  }

  @Test
  public void newBundleAfterExpiryReadsItsOwnMetadata() throws Exception {
    PageBundle bundle = bundle("index.html", "old", ".metadata", "expires=2000-01-01T00:00:00Z");
    File metadata = new File(tmp.getRoot(), "outreach/id.metadata");
    // The stale metadata is backdated a minute before the new download is applied.
    metadata.setLastModified(System.currentTimeMillis() - 60000L);
    File download = tmp.newFile();
    Files.write(OutreachFixture.zip("index.html", "new", ".metadata", "expires=2100-01-01T00:00:00Z"), download);

    bundle.use(download);

    assertTrue(bundle.exists());
    // The expiry comes from the new download's own metadata, 2100, not from the expired file left
    // behind.
    assertEquals(2100, bundle.getMetaData().getExpires().getYear());
  }
}
