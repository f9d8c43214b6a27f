// Stand-in for the host (REST resources): the host program is not served here.
package org.sonatype.plexus.rest.resource;

import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

public class PlexusResourceException
    extends ResourceException
{
  public PlexusResourceException(final Status status, final String description) {
    super(status, description);
  }
}
