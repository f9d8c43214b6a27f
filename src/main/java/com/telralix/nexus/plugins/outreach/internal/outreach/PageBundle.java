package com.telralix.nexus.plugins.outreach.internal.outreach;

import com.google.common.io.Files;
import com.google.common.io.InputSupplier;
import com.telralix.nexus.plugins.outreach.internal.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * A collection of outreach pages. That is the representation of an actual zip page bundle which itself represents
 * a set of pages. Upon receiving one we check it, unpack metadata, validate it etc, etc This corresponds to the actual
 * data provided by Outreach nothing more nothing less.
 */
public class PageBundle
    extends ComponentSupport
{

  /**
   * Suffix of the sidecar file "<id>.metadata", and also the name of the zip entry that holds the
   * metadata properties.
   */
  public static final String METADATA_ENTRY = ".metadata";

  private final String id;

  private ZipFile zip;

  private PageBundleMetadata metadata;

  private File backingFile;

  private File mdFile;

  /**
   * Both files live in tmpDir/outreach, the zip as "<id>" and its metadata as "<id>.metadata". The
   * shutdown cleanup relies on this naming.
   */
  public PageBundle(final File tmpDir, final String id) {
    this.id = id;

    backingFile = new File(tmpDir, "outreach/" + id);
    mdFile = new File(backingFile.getParentFile(), id + METADATA_ENTRY);

    refresh();
  }

  public String getId() {
    return id;
  }

  /**
   * False when nothing was downloaded, the zip could not be opened, it had expired at the last
   * refresh, or it was disposed since.
   */
  public boolean exists() {
    return zip != null;
  }

  /**
   * A null or empty path maps to the root index.html. A directory path, or a path with no entry,
   * maps to path/index.html.
   */
  public PageBundleEntry getEntry(final String path) {
    if (!exists()) {
      return new PageBundleEntry.MissingPageBundleEntry(path);
    }

    ZipEntry entry = null;

    if (path != null) {
      entry = zip.getEntry(path);
    }

    if (!"".equals(path) && path != null) {
      ZipEntry dirEntry = zip.getEntry(path + "/");

      if (entry == null || dirEntry != null && dirEntry.isDirectory()) {
        entry = zip.getEntry(FilenameUtils.normalize(path + "/index.html"));
      }
    }
    else {
      entry = zip.getEntry("index.html");
    }

    return new PageBundleEntry(zip, entry);
  }

  /**
   * Cached until the next refresh. A missing or unreadable file yields metadata without an expiry,
   * and that is cached too.
   */
  public PageBundleMetadata getMetaData() {
    if (metadata != null) {
      return metadata;
    }

    // point to empty PageBundleMetadata when no file is present
    if (mdFile.exists()) {
      try {
        return (metadata = new PageBundleMetadata(mdFile));
      }
      catch (IOException e) { // NOSONAR
        LogUtils.logThrowable(log, "Could not read metadata file: {}", mdFile, e);
      }
    }

    return (metadata = new PageBundleMetadata());
  }

  /**
   * Refreshing really just means:
   * 1) close and dispose the handle to the zip
   * 2) open the zip
   * 3) extract the metadata
   * 4) check to see if it should get disposed (i.e expired)
   */
  private void refresh() {
    log.trace("refreshing page bundle ({})", id);

    // make sure to close the zip if it exists
    if (zip != null) {
      try {
        zip.close();
      }
      catch (IOException e) {// NOSONAR
        LogUtils.logThrowable(log, "Could not close zip file", e);
      }
    }

    // Clearing metadata makes getMetaData reread the file extracted below.
    zip = null;
    metadata = null;

    if (backingFile.exists()) {
      log.trace("page bundle file exists {}", backingFile);
      try {
        zip = new ZipFile(backingFile);
        extractMetadata();

        // An expired bundle is deleted at once, so exists() turns false while the metadata file
        // and its timestamp stay.
        DateTime expires = getMetaData().getExpires();
        if (expires != null && expires.isBeforeNow()) {
          try {
            zip.close();
            backingFile.delete();
          }
          catch (IOException e) {// NOSONAR
            LogUtils.logThrowable(log, "Could not remove expired page bundle contents", e);
          }
          finally {
            zip = null;
          }
        }
      }
      catch (IOException e) {// NOSONAR
        try {
          if (zip != null) {
            zip.close();
          }
        }
        catch (Throwable t) {// NOSONAR
          // just to be sure
          LogUtils.logThrowable(log, "Problem closing zip file", t);
        }

        zip = null;
        LogUtils.logThrowable(log, "Could not use bundle file", e);
      }
    }
  }

  /**
   * Touches the metadata file, whose timestamp lastModified() reports as the time of the last
   * remote check.
   */
  public void updated() {
    try {
      if (!mdFile.exists()) {
        mdFile.createNewFile();
      }
      else {
        mdFile.setLastModified(System.currentTimeMillis());
      }
    }
    catch (IOException e) { // NOSONAR
      LogUtils.logThrowable(log, "Could not create or update timestamp of bundle metadata", e);
    }
  }

  /**
   * Extracts metadata from zip file.
   *
   * @throws IOException if there is a problem
   */
  private void extractMetadata() throws IOException {
    try {
      extract(METADATA_ENTRY);
    }
    catch (IOException e) {
      LogUtils.logThrowable(log, "Could not write metadata", e);

      throw e;
    }
  }

  /**
   * Extract a specific entry.
   *
   * @param name the name of the entry
   * @throws IOException if there is a problem
   */
  private void extract(final String name) throws IOException {
    log.trace("extracting {} from bundle", name);

    final ZipEntry entry = zip.getEntry(name);

    // For the metadata entry this is "<id>.metadata", the same file as mdFile.
    File file = new File(backingFile.getParentFile(), backingFile.getName() + name);

    // keep the cached file only while it is newer than both the zip entry and the zip file

    if (entry != null && file.exists() &&
        (entry.getTime() < file.lastModified() && backingFile.lastModified() < file.lastModified())) {
      return;
    }

    if (entry != null) {
      Files.copy(new InputSupplier<InputStream>()
      {
        @Override
        public InputStream getInput() throws IOException {
          return zip.getInputStream(entry);
        }
      }, file);
    }
    else {
      // be sure to write an empty file if entry is missing
      log.trace("no entry found, creating empty file");
      // An empty file still satisfies mdFile.exists(), giving metadata without expiry plus a check
      // timestamp.
      file.createNewFile();
    }
  }

  /**
   * Returns last modified timestamp.
   */
  public long lastModified() {
    // 0 when neither file exists, which callers read as never fetched.
    if (mdFile.exists()) {
      return mdFile.lastModified();
    }
    return backingFile.lastModified();
  }

  /**
   * Uses a temporary file as the new data for this bundle.
   *
   * @param tmpFile the downloaded file, moved into place as the bundle's backing file
   * @throws IOException if there is a problem
   */
  public void use(final File tmpFile) throws IOException {
    log.trace("using file {} ({})", tmpFile, id);

    // first release the handle to the zip
    dispose();

    // move over the downloaded zip
    Files.createParentDirs(backingFile);
    // dispose() above closes the old handle before the file under it is replaced. refresh() then
    // reopens it, and updated() runs last, so the check time is later than the refresh.
    Files.move(tmpFile, backingFile);

    // update contents
    refresh();

    // checkpoint the mofo
    updated();
  }

  /**
   * Disposes current page contents. This basically means close the zip if it was open.
   */
  public void dispose() {
    // Drops the reference too, so a closed zip never counts as existing; refresh() opens it again.
    try {
      if (zip != null) {
        zip.close();
      }
    }
    catch (IOException e) { // NOSONAR
      LogUtils.logThrowable(log, "Could not close page bundle zip file", e);
    }
    finally {
      zip = null;
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName()).append("{");
    sb.append("id='").append(id).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
