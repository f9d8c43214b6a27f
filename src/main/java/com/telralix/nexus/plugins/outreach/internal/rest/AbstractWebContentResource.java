/*
 * Serves files from the current user's page bundle over Restlet, for subclasses that fix the URI
 * and may override the path, media type or not-found handling. A request first passes through
 * get(context, ...), which adds no-cache headers and refuses to serve while the outreach
 * capability is disabled. It then reaches get(request, response), which maps the request to a
 * bundle entry and streams it with a media type guessed from per-bundle mime rules. The
 * collaborators arrive through configureComponents and must be set before any request.
 */
package com.telralix.nexus.plugins.outreach.internal.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.noelios.restlet.http.HttpResponse;
import com.telralix.nexus.plugins.outreach.Outreach;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapability;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundle;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundleEntry;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.Context;
import org.restlet.data.Language;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Preference;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.InputRepresentation;
import org.restlet.resource.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.restlet.util.Series;
import org.sonatype.nexus.mime.MimeSupport;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.rest.AbstractNexusPlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;

public abstract class AbstractWebContentResource
    extends AbstractNexusPlexusResource
{
  private Outreach outreach;

  private CapabilityRegistry capabilities;

  private MimeSupport mimeSupport;

  protected AbstractWebContentResource() {
  }

  /**
   * Test constructor that wires the collaborators directly instead of through injection.
   */
  @VisibleForTesting
  AbstractWebContentResource(final CapabilityRegistry capabilities,
                             final MimeSupport mimeSupport,
                             final Outreach outreach)
  {
    configureComponents(outreach, capabilities, mimeSupport);
  }

  @Inject
  public void configureComponents(final Outreach outreach,
                                  final CapabilityRegistry capabilities,
                                  final MimeSupport mimeSupport)
  {
    this.outreach = Preconditions.checkNotNull(outreach);
    this.capabilities = Preconditions.checkNotNull(capabilities);
    this.mimeSupport = Preconditions.checkNotNull(mimeSupport);
  }

  /**
   * Throws IllegalStateException when configureComponents has not run.
   */
  protected Outreach getOutreach() {
    Preconditions.checkState(outreach != null);
    return outreach;
  }

  protected MimeSupport getMimeSupport() {
    Preconditions.checkState(mimeSupport != null);
    return mimeSupport;
  }

  @Override
  public Object getPayloadInstance() {
    return null;
  }

  @Override
  public List<Variant> getVariants() {
    return Arrays.asList(new Variant(MediaType.TEXT_HTML), new Variant(MediaType.TEXT_CSS));
  }

  @Override
  public Object get(final Context context, final Request request, final Response response, final Variant variant)
      throws ResourceException
  {
    // Assumes the Restlet response is the HTTP implementation, since the headers are reached
    // through its underlying call.
    HttpResponse hr = (HttpResponse) response;
    // Add headers that indicate the response should not be cached
    Series<Parameter> headers = hr.getHttpCall().getResponseHeaders();
    headers.add("Pragma", "no-cache");
    headers.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
    try {
      if (OutreachManagementCapability.isDisabled(capabilities)) {
        throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Outreach is disabled.");
      }
      return this.get(request, response);
    }
    catch (Exception e) {
      // Resource exceptions, including the disabled error above, keep their own status; anything
      // else is logged and turned into a 400 that carries the original message.
      Throwables.propagateIfInstanceOf(e, ResourceException.class);
      getLogger().warn("Error while processing page bundle", e);
      throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
    }
  }

  protected Object get(final Request request, final Response response) throws PlexusResourceException {
    String path = getContentPath(request);

    if (path == null) {
      throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Path not found.");
    }

    PageBundle bundle = getBundle(request);

    // An empty string, not an exception, signals a missing bundle; OutreachLinksResource checks
    // for exactly this value.
    if (!bundle.exists()) {
      return ""; // assumed no page bundle
    }

    PageBundleEntry content = bundle.getEntry(path);

    // A null entry and an entry that reports it does not exist are treated alike.
    if (content == null || !content.exists()) {
      return notFound(response, bundle, path);
    }

    return createRepresentation(bundle, content);
  }

  protected Representation notFound(final Response response, final PageBundle bundle, final String path)
      throws PlexusResourceException
  {
    // A bundle may supply its own errors/404.html, which is served with a 404 status; without one,
    // the request fails with a 404 exception.
    PageBundleEntry errorPage = bundle.getEntry("errors/404.html");
    if (errorPage.exists()) {
      response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
      return createRepresentation(bundle, errorPage);
    }
    throw new PlexusResourceException(Status.CLIENT_ERROR_NOT_FOUND, "Content not found in page bundle.");
  }

  @VisibleForTesting
  Representation createRepresentation(final PageBundle bundle, final PageBundleEntry content)
      throws PlexusResourceException
  {
    try {
      // The stream is handed to the representation unread, with the entry size as its length.
      return new InputRepresentation(content.getContent().getInput(), getMediaType(bundle, content),
          content.getSize());
    }
    catch (IOException e) {
      getLogger().warn("PageBundleEntry existed but could not be read", e);
      throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Could not read content for " +
          content.getName());
    }
  }

  /**
   * Caches one mime rules source per bundle id; because keys are held weakly, an entry can vanish
   * and is then simply rebuilt.
   */
  private Map<String, PageBundleMimeRulesSource> mimeRules = new WeakHashMap<>();

  protected MediaType getMediaType(final PageBundle bundle, final PageBundleEntry content) {

    PageBundleMimeRulesSource source;

    // A source is rebuilt when none is cached, or when isValidFor reports that the bundle's
    // mime.properties is missing or has a changed timestamp. The assignment inside the condition
    // runs only when the key is present.
    if (!mimeRules.containsKey(bundle.getId()) ||
        !(source = mimeRules.get(bundle.getId())).isValidFor(bundle)) {
      source = new PageBundleMimeRulesSource(bundle);
      mimeRules.put(bundle.getId(), source);
    }
    return MediaType.valueOf(getMimeSupport().guessMimeTypeFromPath(source, content.getName()));
  }

  protected String getContentPath(final Request request) {

    String path = request.getResourceRef().getRemainingPart(true, false);

    // Protect against ../ style attacks
    path = FilenameUtils.separatorsToUnix(FilenameUtils.normalize(path));

    // normalize returns null for a path that climbs above its start, such as "../x", so get
    // answers such requests with its 400 path error.
    if (path == null) {
      return null;
    }

    // Strip the first path segment
    int slash = path.indexOf('/');

    // Removes everything up to and including the first slash, so "welcome/css/site.css" becomes
    // "css/site.css"; a path with no slash is returned unchanged.
    if (slash >= 0) {
      path = path.substring(slash + 1);
    }

    return path;
  }

  public PageBundle getBundle(Request request) {

    // The user is taken from the Shiro subject bound to the current thread.
    Outreach.User user = Outreach.User.fromSubject(ThreadContext.getSubject());
    // US is the default when the client sends no language or only a wildcard.
    Locale locale = Locale.US;

    List<Preference<Language>> languages = request.getClientInfo().getAcceptedLanguages();

    if (!languages.isEmpty()) {
      // Only the first accepted language counts, and only its primary tag, so "de-CH" yields the
      // locale "de".
      Preference<Language> preference = languages.get(0);
      String tag = preference.getMetadata().getPrimaryTag();
      if (!"*".equals(tag)) {
        locale = new Locale(tag);
      }
    }

    return getOutreach().getPageBundle(user, locale);
  }

}
