// Stand-in for the host (component lookup): the host program is not served here.
package org.sonatype.nexus.guice;

import java.util.Map;

/**
 * Looks components up by class name among those that the host registered.
 */
public class GlobalComponentLookupHelper
{
  private final Map<String, Object> components;

  public GlobalComponentLookupHelper(final Map<String, Object> components) {
    this.components = components;
  }

  public Object lookup(final String className) {
    return components.get(className);
  }
}
