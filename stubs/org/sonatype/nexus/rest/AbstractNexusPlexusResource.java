// Stand-in for the host (REST resources): the host program is not served here.
package org.sonatype.nexus.rest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.plexus.rest.resource.PlexusResource;

/**
 * Base of the host's resources. A resource with strict checking answers its URI alone; without, every
 * path below it.
 */
public abstract class AbstractNexusPlexusResource
    implements PlexusResource
{
  private final Logger logger = LoggerFactory.getLogger(getClass());

  private boolean requireStrictChecking = true;

  protected Logger getLogger() {
    return logger;
  }

  public boolean isRequireStrictChecking() {
    return requireStrictChecking;
  }

  public void setRequireStrictChecking(final boolean requireStrictChecking) {
    this.requireStrictChecking = requireStrictChecking;
  }
}
