/*
 * Reports the id of the current user's page bundle as a small JSON object at /outreach/status, so
 * a client can tell whether a bundle is present. It replaces the base class's content lookup
 * entirely but still passes through its no-cache headers and capability check.
 */
package com.telralix.nexus.plugins.outreach.internal.rest;

import com.google.common.collect.Lists;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundle;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.Variant;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;

@Named
@Singleton
@Path(OutreachStatusResource.RESOURCE_URI)
public class OutreachStatusResource
    extends AbstractWebContentResource
    implements PlexusResource
{
  public final static String RESOURCE_URI = "/outreach/status";

  public List<Variant> getVariants() {
    return Lists.newArrayList(new Variant(MediaType.APPLICATION_JSON));
  }

  @Override
  public String getResourceUri() {
    return RESOURCE_URI;
  }

  @Override
  public PathProtectionDescriptor getResourceProtection() {
    return new PathProtectionDescriptor(RESOURCE_URI, "authcBasic,perms[nexus:status]");
  }

  @Override
  public Object getPayloadInstance() {
    return null;
  }

  @Override
  protected Object get(Request request, Response response) throws PlexusResourceException {
    PageBundle bundle = getBundle(request);
    if (bundle.exists()) {
      // The id is inserted as is, so id "abc" gives { "id" : "abc" }.
      return "{ \"id\" : \"" + bundle.getId() + "\" }";
    }
    // A missing bundle is a 400 here, not the empty body the base class returns.
    throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "No page bundle available.");
  }
}
