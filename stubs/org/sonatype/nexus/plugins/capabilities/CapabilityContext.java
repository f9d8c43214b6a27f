// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities;

import java.util.Map;

import org.sonatype.nexus.capability.support.CapabilitySupport;

/**
 * State of a stored capability.
 */
public class CapabilityContext
{
  private final CapabilityType type;

  final boolean enabled;

  private final Map<String, String> properties;

  private final CapabilitySupport<?> capability;

  CapabilityContext(final CapabilityType type,
                    final boolean enabled,
                    final Map<String, String> properties,
                    final CapabilitySupport<?> capability)
  {
    this.type = type;
    this.enabled = enabled;
    this.properties = properties;
    this.capability = capability;
  }

  public CapabilityType type() {
    return type;
  }

  /**
   * Active while enabled and its activation condition is satisfied, asked each time.
   */
  public boolean isActive() {
    return enabled && capability.activationCondition().isSatisfied();
  }

  public Map<String, String> properties() {
    return properties;
  }
}
