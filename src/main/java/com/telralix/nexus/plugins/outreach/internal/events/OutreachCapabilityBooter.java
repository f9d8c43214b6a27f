/*
 * At boot, adds the outreach management capability, configured with the base URL, and then a
 * marker capability, but only when the registry holds no marker capability yet. Because the marker
 * is what gets checked, once it exists later boots add neither capability again.
 */
package com.telralix.nexus.plugins.outreach.internal.events;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapabilityDescriptor;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachMarkerCapabilityDescriptor;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.sisu.EagerSingleton;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.support.CapabilityBooterSupport;

/**
 * Boot-strapper for Outreach capabilities.
 */
@Named
@EagerSingleton
public class OutreachCapabilityBooter
    extends CapabilityBooterSupport
{
  private static final String CPREFIX = "${nexus.outreach";

  private final String baseUrl;

  @Inject
  public OutreachCapabilityBooter(
      @Named(CPREFIX + ".url:-https://links.vendor.example/products/nexus/outreach}") final String baseUrl)
  {
    this.baseUrl = Preconditions.checkNotNull(baseUrl);
  }

  @Override
  protected void boot(final CapabilityRegistry registry) throws Exception {
    // boot capabilities if not yet setup
    if (findCapability(registry, OutreachMarkerCapabilityDescriptor.TYPE) == null) {
      // Added enabled, with baseUrl as its only property.
      maybeAddCapability(registry, OutreachManagementCapabilityDescriptor.TYPE, true, null,
          ImmutableMap.of("baseUrl", baseUrl));

      maybeAddCapability(registry, OutreachMarkerCapabilityDescriptor.TYPE, true, null, null);
    }
  }
}
