// Stand-in for the host (plug-in identity): the host program is not served here.
package org.sonatype.nexus.plugin;

/**
 * Identity of a plug-in, by its Maven coordinates.
 */
public class PluginIdentity
{
  public PluginIdentity(final String groupId, final String artifactId) throws Exception {
    // nothing of the identity is read here
  }
}
