// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities;

/**
 * Type of a capability, by its id.
 */
public final class CapabilityType
{
  private final String typeId;

  private CapabilityType(final String typeId) {
    this.typeId = typeId;
  }

  public static CapabilityType capabilityType(final String typeId) {
    return new CapabilityType(typeId);
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof CapabilityType && typeId.equals(((CapabilityType) o).typeId);
  }

  @Override
  public int hashCode() {
    return typeId.hashCode();
  }

  @Override
  public String toString() {
    return typeId;
  }
}
