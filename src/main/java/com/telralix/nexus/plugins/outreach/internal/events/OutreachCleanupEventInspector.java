/*
 * On Nexus shutdown, scans the "outreach" temporary folder for bundle metadata files and removes
 * the bundles whose metadata reports a past expiry. Each file ending in the
 * PageBundle.METADATA_ENTRY suffix is paired with the bundle file whose name lacks that suffix.
 * Metadata that cannot be parsed causes both files to be deleted and the failure to be logged.
 */
package com.telralix.nexus.plugins.outreach.internal.events;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.outreach.internal.LogUtils;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundle;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundleMetadata;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;
import org.sonatype.nexus.events.EventSubscriber;
import org.sonatype.nexus.proxy.events.NexusStoppingEvent;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Cleans up the tmp bundles of expired bundles.
 */
@Named
@Singleton
public class OutreachCleanupEventInspector
    extends ComponentSupport
    implements EventSubscriber
{

  private final ApplicationConfiguration config;

  @Inject
  public OutreachCleanupEventInspector(final ApplicationConfiguration config) {
    this.config = Preconditions.checkNotNull(config);
  }

  @Subscribe
  public void inspect(final NexusStoppingEvent evt) {
    // Rebuilds the same folder path OutreachPlugin creates, starting from the configuration's
    // temporary directory rather than the plugin instance.
    File tmpdir = new File(config.getTemporaryDirectory(), "outreach");

    File[] files = tmpdir.listFiles(new FilenameFilter()
    {
      @Override
      public boolean accept(final File dir, final String name) {
        return name.endsWith(PageBundle.METADATA_ENTRY);
      }
    });

    // listFiles returns null when the folder is missing or unreadable, in which case nothing is
    // done.
    if (files != null && files.length > 0) {
      for (File md : files) {
        try {
          PageBundleMetadata metaData = createNewPageBundleMetadata(md);

          DateTime expires = metaData.getExpires();
          // A missing expiry keeps the bundle; on expiry only the bundle file is removed and its
          // metadata file stays.
          if (expires != null && expires.isBeforeNow()) {
            new File(md.getAbsolutePath().replace(PageBundle.METADATA_ENTRY, "")).delete();
          }
        }
        catch (IOException e) {
          new File(md.getAbsolutePath().replace(PageBundle.METADATA_ENTRY, "")).delete();
          md.delete();

          LogUtils.logThrowable(log, "While checking outreach bundle expiry could not parse metadata {}", md, e);
        }
      }
    }
  }

  /**
   * Overridable so tests can supply metadata without reading a real file.
   */
  @VisibleForTesting
  protected PageBundleMetadata createNewPageBundleMetadata(final File md) throws IOException {
    return new PageBundleMetadata(md);
  }
}
