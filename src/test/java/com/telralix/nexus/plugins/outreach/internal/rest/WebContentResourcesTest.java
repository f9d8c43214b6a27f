/*
 * Drives the outreach web server, links and status resources against bundles that OutreachFixture
 * serves: an English bundle with a page, JSON, an SVG, a MIME rule and an error page, and a German
 * bundle with only a page. Each test sends a request through the get helper, built from a path and
 * an optional language tag. It then checks the media type and body through text, the response
 * headers or status, or the code of the thrown exception through status. Content is expected only
 * after fx.manage(); before it, the server resource answers 400.
 */
package com.telralix.nexus.plugins.outreach.internal.rest;

import com.google.common.io.CharStreams;
import com.noelios.restlet.http.HttpResponse;
import com.telralix.nexus.plugins.outreach.Outreach.User;
import com.telralix.nexus.plugins.outreach.OutreachFixture;
import com.telralix.nexus.plugins.outreach.internal.outreach.SonatypeOutreach;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.restlet.Context;
import org.restlet.data.ClientInfo;
import org.restlet.data.Language;
import org.restlet.data.Preference;
import org.restlet.data.Reference;
import org.restlet.data.Request;
import org.restlet.resource.Representation;
import org.restlet.resource.ResourceException;
import org.sonatype.nexus.mime.MimeSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class WebContentResourcesTest
{
  @Rule
  public final OutreachFixture fx = new OutreachFixture();

  private SonatypeOutreach outreach;

  private HttpResponse response;

  @Before
  public void bundles() throws Exception {
    // no subject is bound: the user is "none"
    fx.serve("en", "none", "index.html", "welcome", "links.json", "{}", "logo.svg", "<svg/>",
        "mime.properties", "svg=image/x-test", "errors/404.html", "lost");
    // The de bundle lacks errors/404.html, so a missing page asked for in German has no error body
    // to serve and is thrown as 404 instead.
    fx.serve("de", "none", "index.html", "willkommen");
    outreach = fx.outreach();
  }

  private Object get(final AbstractWebContentResource resource, final String path, final String language)
      throws ResourceException
  {
    // Each call wires a fresh resource to the shared outreach and registry, and fills the response
    // field that later assertions read.
    resource.configureComponents(outreach, fx.registry, new MimeSupport());
    response = new HttpResponse();
    // A null language gives an empty accepted-language list; otherwise the only preference is the
    // given tag, such as "en-GB".
    Request request = new Request(new Reference(path), new ClientInfo(language == null
        ? Collections.<Preference<Language>>emptyList()
        : Collections.singletonList(new Preference<>(new Language(language)))));
    return resource.get(new Context(), request, response, resource.getVariants().get(0));
  }

  private String text(final Object result) throws Exception {
    Representation representation = (Representation) result;
    // Renders a result as media type, a space, then the UTF-8 body, so "text/html welcome" means
    // the HTML page whose body is welcome.
    return representation.getMediaType().getName() + " " + CharStreams.toString(
        new InputStreamReader(representation.getStream(), StandardCharsets.UTF_8));
  }

  private int status(final AbstractWebContentResource resource, final String path, final String language) {
    try {
      get(resource, path, language);
      // fail throws when get succeeds, so the return after it only satisfies the compiler.
      fail(path);
      return 0;
    }
    catch (ResourceException e) {
      return e.getStatus().getCode();
    }
  }

  @Test
  public void servesBundleFilesLinksAndStatus() throws Exception {
    fx.manage();
    assertEquals("text/html welcome", text(get(new OutreachWebserverResource(), "welcome/", null)));
    // The page response must carry exactly these two no-cache headers, in this order.
    assertEquals("[Pragma: no-cache, Cache-Control: no-cache, no-store, max-age=0, must-revalidate]",
        response.getHttpCall().getResponseHeaders().stream().map(p -> p.getName() + ": " + p.getValue())
            .collect(Collectors.toList()).toString());
    // The en-GB tag is served from the en bundle, and the bundle's svg=image/x-test rule sets the
    // media type.
    assertEquals("image/x-test <svg/>", text(get(new OutreachWebserverResource(), "welcome/logo.svg", "en-GB")));
    assertEquals("application/json {}", text(get(new OutreachLinksResource(), "", null)));
    // The status resource yields a plain JSON string, not a Representation, holding the id that
    // outreach gives for user NONE and Locale.US.
    assertEquals("{ \"id\" : \"" + outreach.getPageBundle(User.NONE, Locale.US).getId() + "\" }",
        get(new OutreachStatusResource(), "", null));
  }

  @Test
  public void missingAndEscapingPaths() throws Exception {
    fx.manage();
    // With no language, a missing page is answered with the bundle's error page body, while the
    // response status is set to 404.
    assertEquals("text/html lost", text(get(new OutreachWebserverResource(), "welcome/none.html", null)));
    assertEquals(404, response.getStatus().getCode());
    assertEquals(404, status(new OutreachWebserverResource(), "welcome/none.html", "de"));
    // Encoded dot segments that would climb out of the bundle are refused with 400.
    assertEquals(400, status(new OutreachWebserverResource(), "welcome/%2e%2e/%2e%2e/x", null));
  }

  @Test
  public void refusals() throws Exception {
    assertEquals(400, status(new OutreachWebserverResource(), "welcome/", null));
    fx.manage();
    // No fr bundle exists, so links and status both refuse with 400 rather than 404.
    assertEquals(400, status(new OutreachLinksResource(), "", "fr"));
    assertEquals(400, status(new OutreachStatusResource(), "", "fr"));
  }
}
