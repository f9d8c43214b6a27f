/*
 * A capability that keeps its configuration properties unchanged and adds no behaviour of its own;
 * its presence under the marker type id is all it provides.
 */
package com.telralix.nexus.plugins.outreach.internal.capabilities;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.capability.support.CapabilitySupport;

/**
 * Marker for Outreach capability.
 *
 */
@Named(OutreachMarkerCapabilityDescriptor.TYPE_ID)
@Singleton
public class OutreachMarkerCapability
    extends CapabilitySupport<Map>
{
  @Override
  protected Map createConfig(final Map<String, String> properties) throws Exception {
    return properties;
  }
}
