/*
 * Exposes the bundle's links.json entry as JSON at /outreach/links to authenticated users holding
 * the nexus:status permission. It reuses the base request flow but fixes the content path and
 * media type. It also turns both cases the base class handles softly, a missing bundle and a
 * missing entry, into 400 errors instead of an empty body or an error page.
 */
package com.telralix.nexus.plugins.outreach.internal.rest;

import com.google.common.collect.Lists;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundle;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundleEntry;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;

@Named
@Singleton
@Path(OutreachLinksResource.RESOURCE_URI)
public class OutreachLinksResource
    extends AbstractWebContentResource
    implements PlexusResource
{
  public final static String RESOURCE_URI = "/outreach/links";

  @Override
  public String getResourceUri() {
    return RESOURCE_URI;
  }

  @Override
  public PathProtectionDescriptor getResourceProtection() {
    return new PathProtectionDescriptor(RESOURCE_URI, "authcBasic,perms[nexus:status]");
  }

  public Object getPayloadInstance() {
    return null;
  }

  public List<Variant> getVariants() {
    return Lists.newArrayList(new Variant(MediaType.APPLICATION_JSON));
  }

  /**
   * Ignores the request URI entirely, so every call reads the same entry.
   */
  @Override
  protected String getContentPath(Request request) {
    return "links.json";
  }

  /**
   * Bypasses the base class's per-bundle mime rules cache.
   */
  @Override
  protected MediaType getMediaType(final PageBundle bundle, final PageBundleEntry content) {
    return MediaType.APPLICATION_JSON;
  }

  @Override
  public Object get(Context context, Request request, Response response, Variant variant) throws ResourceException {
    Object responseObject = super.get(context, request, response, variant);
    // The base class returns the empty string when no bundle exists, and that is the only value
    // checked here.
    if (responseObject.equals("")) {
      throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "No page bundle available.");
    }
    return responseObject;
  }

  @Override
  protected Representation notFound(final Response response,
                                    final PageBundle bundle,
                                    final String path) throws PlexusResourceException
  {
    // Unlike the base class, no 404 error page is served here.
    throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "No link data found.");
  }
}
