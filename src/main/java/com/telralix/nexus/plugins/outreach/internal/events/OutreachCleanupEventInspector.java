package com.telralix.nexus.plugins.outreach.internal.events;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.outreach.internal.LogUtils;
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

  /**
   * On shutdown, deletes each bundle whose sibling ".metadata" file reports an expiry in the past;
   * a bundle with no expiry is kept.
   */
  @Subscribe
  public void inspect(NexusStoppingEvent evt) {
    final File dir = new File(config.getTemporaryDirectory(), "outreach");
    // listFiles returns null when the directory is missing or unreadable, which the check below
    // covers.
    File[] files = dir.listFiles(new FilenameFilter()
    {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(".metadata");
      }
    });

    if (files != null && files.length > 0) {
      for (File md : files) {
        try {
          DateTime expires = createNewPageBundleMetadata(md).getExpires();
          if (expires != null && expires.isBeforeNow()) {
            // The bundle is the metadata path without its suffix; only the bundle is removed here,
            // and the metadata file stays.
            new File(md.getAbsolutePath().replace(".metadata", "")).delete();
          }
        }
        catch (IOException e) {
          // Metadata that cannot be read removes both the bundle and its metadata file.
          new File(md.getAbsolutePath().replace(".metadata", "")).delete();
          md.delete();
          LogUtils
              .logThrowable(log, "While checking outreach bundle expiry could not parse metadata {}", md, e);
        }
      }
    }
  }

  /**
   * Overridable so tests can supply metadata without parsing a file.
   */
  @VisibleForTesting
  protected PageBundleMetadata createNewPageBundleMetadata(File md) throws IOException {
    return new PageBundleMetadata(md);
  }
}
