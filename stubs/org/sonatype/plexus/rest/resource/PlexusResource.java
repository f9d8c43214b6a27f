// Stand-in for the host (REST resources): the host program is not served here.
package org.sonatype.plexus.rest.resource;

import java.util.List;

import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;

/**
 * A resource that the host serves below its resource URI.
 */
public interface PlexusResource
{
  String getResourceUri();

  PathProtectionDescriptor getResourceProtection();

  Object getPayloadInstance();

  List<Variant> getVariants();

  Object get(Context context, Request request, Response response, Variant variant) throws ResourceException;
}
