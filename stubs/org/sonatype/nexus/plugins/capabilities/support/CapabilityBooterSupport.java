// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities.support;

import java.util.Map;

import com.google.common.collect.Iterables;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;

import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

/**
 * Adds a plug-in's capabilities when the host boots.
 */
public abstract class CapabilityBooterSupport
{
  /**
   * Host side: boots, once the registry has loaded the stored capabilities.
   */
  public void start(final CapabilityRegistry registry) throws Exception {
    boot(registry);
  }

  protected abstract void boot(CapabilityRegistry registry) throws Exception;

  /**
   * The first capability of the type, or null.
   */
  protected CapabilityReference findCapability(final CapabilityRegistry registry, final CapabilityType type) {
    return Iterables.getFirst(registry.get(capabilities().withType(type)), null);
  }

  /**
   * Adds a capability of the type unless one is there.
   */
  protected void maybeAddCapability(final CapabilityRegistry registry,
                                    final CapabilityType type,
                                    final boolean enabled,
                                    final String notes,
                                    final Map<String, String> properties) throws Exception
  {
    if (findCapability(registry, type) == null) {
      registry.add(type, enabled, notes, properties);
    }
  }
}
