// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities.support;

import com.google.common.base.Predicate;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;

/**
 * Filter of capabilities, by type.
 */
public class CapabilityReferenceFilterBuilder
    implements Predicate<CapabilityReference>
{
  private CapabilityType type;

  public static CapabilityReferenceFilterBuilder capabilities() {
    return new CapabilityReferenceFilterBuilder();
  }

  public CapabilityReferenceFilterBuilder withType(final CapabilityType type) {
    this.type = type;
    return this;
  }

  @Override
  public boolean apply(final CapabilityReference input) {
    return type == null || type.equals(input.context().type());
  }
}
