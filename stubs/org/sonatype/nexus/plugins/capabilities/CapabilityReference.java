// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities;

/**
 * A capability held by the registry.
 */
public class CapabilityReference
{
  private final CapabilityContext context;

  CapabilityReference(final CapabilityContext context) {
    this.context = context;
  }

  public CapabilityContext context() {
    return context;
  }
}
