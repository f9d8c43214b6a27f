/*
 * Serves any page bundle file under /outreach/ using the base class unchanged, behind basic
 * authentication and the nexus:status permission.
 */
package com.telralix.nexus.plugins.outreach.internal.rest;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;

@Named
@Singleton
@Path(OutreachWebserverResource.RESOURCE_URI)
public class OutreachWebserverResource
    extends AbstractWebContentResource
    implements PlexusResource
{
  public final static String RESOURCE_URI = "/outreach/";

  public OutreachWebserverResource() {
    // Turns off strict URI matching so that requests for paths below RESOURCE_URI are routed here
    // as well.
    setRequireStrictChecking(false);
  }

  @Override
  public String getResourceUri() {
    return RESOURCE_URI;
  }

  @Override
  public PathProtectionDescriptor getResourceProtection() {
    // The "**" pattern extends the same protection to every subpath.
    return new PathProtectionDescriptor(RESOURCE_URI + "**", "authcBasic,perms[nexus:status]");
  }

  @Override
  public Object getPayloadInstance() {
    return null;
  }
}
