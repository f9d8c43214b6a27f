// Stand-in for the host (user interface contributions): the host program is not served here.
package org.sonatype.nexus.plugins.ui.contribution;

import org.sonatype.nexus.plugin.PluginIdentity;

/**
 * Contributes a plug-in's scripts to the user interface; this host has none to show.
 */
public class UiContributorSupport
{
  public UiContributorSupport(final PluginIdentity owner) {
    // this host shows no user interface
  }
}
