/*
 * Covers the two event-side components: the booter that adds the plug-in's capabilities to the
 * registry, and the cleanup inspector that reacts to stopping and stopped events. Bundle and
 * metadata files are written straight into the plug-in's temporary directory, where the inspector
 * looks for them.
 */
package com.telralix.nexus.plugins.outreach.internal.events;

import com.google.common.io.Files;
import com.telralix.nexus.plugins.outreach.Outreach.User;
import com.telralix.nexus.plugins.outreach.OutreachFixture;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapability;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapabilityDescriptor;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundle;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundleMetadata;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.proxy.events.NexusStoppedEvent;
import org.sonatype.nexus.proxy.events.NexusStoppingEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

public class OutreachEventsTest
{
  @Rule
  public final OutreachFixture fx = new OutreachFixture();

  /**
   * Places the file at the top of the plug-in's temporary directory with UTF-8 content.
   */
  private File file(final String name, final String content) throws IOException {
    File file = new File(fx.plugin.getTemporaryDirectory(), name);
    Files.write(content, file, StandardCharsets.UTF_8);
    return file;
  }

  @Test
  public void firstBootAddsTheCapabilitiesOnce() throws Exception {
    OutreachCapabilityBooter booter = new OutreachCapabilityBooter(fx.base());
    booter.boot(fx.registry);
    assertEquals(fx.base(), OutreachManagementCapability.getBaseUrl(fx.registry));
    // The first boot adds two capabilities, and the management capability takes the base URL given
    // to the booter.
    assertEquals(2, fx.registry.get(capabilities()).size());

    CapabilityReference management =
        fx.registry.get(capabilities().withType(OutreachManagementCapabilityDescriptor.TYPE)).iterator().next();
    fx.registry.remove(management);
    // With the management capability removed, a second boot adds nothing back, leaving only the
    // one capability that remained.
    booter.boot(fx.registry);
    assertEquals(1, fx.registry.get(capabilities()).size());
  }

  @Test
  public void stoppingRemovesExpiredBundlesAndStoppedDisposesThem() throws Exception {
    fx.manage();
    fx.serve("en", "admin", "index.html", "hi");
    PageBundle fetched = fx.outreach().getPageBundle(User.ADMIN, Locale.ENGLISH);
    // A bundle file paired with metadata that expired in 2000, next to the freshly fetched bundle
    // that has no expiry.
    File expired = file("old", "zip");
    File expiredMetadata = file("old.metadata", "expires=2000-01-01T00:00:00Z");
    fx.eventBus.register(new OutreachCleanupEventInspector(fx.config));

    // Stopping deletes the expired bundle file but keeps its metadata, and leaves the fetched
    // bundle readable.
    fx.eventBus.post(new NexusStoppingEvent());
    assertFalse(expired.exists());
    assertTrue(expiredMetadata.exists());
    assertTrue(fetched.getEntry("index.html").exists());

    // Only the stopped event makes the fetched bundle stop existing.
    fx.eventBus.post(new NexusStoppedEvent());
    assertFalse(fetched.exists());
  }

  @Test
  public void unreadableMetadataRemovesBothFiles() throws Exception {
    File bundle = file("id", "zip");
    File metadata = file("id.metadata", "");
    // The inspector is called directly, without the bus, with metadata reading forced to fail.
    new OutreachCleanupEventInspector(fx.config)
    {
      @Override
      protected PageBundleMetadata createNewPageBundleMetadata(final File md) throws IOException {
        throw new IOException("unreadable");
      }
    }.inspect(new NexusStoppingEvent());

    // When metadata cannot be read, the bundle and its metadata file are both deleted.
    assertFalse(bundle.exists());
    assertFalse(metadata.exists());
  }
}
