// Stand-in for the host (REST resources): the host program is not served here.
package org.sonatype.plexus.rest.resource;

/**
 * Protection of a path pattern by a filter expression; this host does not apply it.
 */
public class PathProtectionDescriptor
{
  public PathProtectionDescriptor(final String pathPattern, final String filterExpression) {
    // not applied here
  }
}
