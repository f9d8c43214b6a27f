/*
 * Wraps one entry of a bundle's open zip, reporting its name, time and size and handing out its
 * content as a supplier that opens a stream only when asked. A null entry marks a lookup that
 * found nothing.
 */
package com.telralix.nexus.plugins.outreach.internal.outreach;

import com.google.common.io.InputSupplier;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Entry in a {@link PageBundle}.
 * Corresponds to the {@link ZipEntry} inside the {@link ZipFile} represented by the {@link PageBundle}.
 */
public class PageBundleEntry
    extends ComponentSupport
{

  private final ZipEntry entry;

  private final ZipFile zip;

  public PageBundleEntry(final ZipFile zip, final ZipEntry entry) {
    this.entry = entry;
    this.zip = zip;
  }

  public InputSupplier<InputStream> getContent() {
    if (exists()) {
      return new InputSupplier<InputStream>()
      {
        @Override
        public InputStream getInput() throws IOException {
          // Opens a new stream on each call from the shared zip, which fails once the owning
          // bundle has closed it.
          return zip.getInputStream(entry);
        }
      };
    }
    else {
      return null;
    }
  }

  public boolean exists() {
    return entry != null;
  }

  public String getName() {
    if (exists()) {
      return entry.getName();
    }
    return null;
  }

  /**
   * Not guarded like getName: on a missing entry this and getSize throw NullPointerException, so
   * check exists first.
   */
  public long getTime() {
    return entry.getTime();
  }

  public long getSize() {
    return entry.getSize();
  }

  /**
   * When looking up a non existing file.
   */
  public static class MissingPageBundleEntry
      extends PageBundleEntry
  {

    private final String name;

    public MissingPageBundleEntry(final String name) {
      super(null, null);
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }
  }

}
