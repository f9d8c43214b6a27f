package com.telralix.nexus.plugins.outreach.example;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.softwarementors.extjs.djn.config.annotations.DirectAction;
import com.softwarementors.extjs.djn.config.annotations.DirectMethod;
import com.softwarementors.extjs.djn.servlet.ssm.WebContextManager;
import com.telralix.nexus.plugins.outreach.OutreachPlugin;
import com.telralix.nexus.plugins.outreach.internal.OutreachHelper;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapability;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapabilityDescriptor;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachMarkerCapability;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachMarkerCapabilityDescriptor;
import com.telralix.nexus.plugins.outreach.internal.events.OutreachCapabilityBooter;
import com.telralix.nexus.plugins.outreach.internal.events.OutreachCleanupEventInspector;
import com.telralix.nexus.plugins.outreach.internal.outreach.OutreachConnector;
import com.telralix.nexus.plugins.outreach.internal.outreach.SonatypeOutreach;
import com.telralix.nexus.plugins.outreach.internal.rest.AbstractWebContentResource;
import com.telralix.nexus.plugins.outreach.internal.rest.OutreachContentSecurityPolicyExclusions;
import com.telralix.nexus.plugins.outreach.internal.rest.OutreachLinksResource;
import com.telralix.nexus.plugins.outreach.internal.rest.OutreachStatusResource;
import com.telralix.nexus.plugins.outreach.internal.rest.OutreachWebserverResource;
import com.telralix.nexus.plugins.outreach.internal.ui.OutreachComponent;
import com.telralix.nexus.plugins.outreach.internal.ui.OutreachUiContributor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.noelios.restlet.http.HttpResponse;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.restlet.Context;
import org.restlet.data.ClientInfo;
import org.restlet.data.Language;
import org.restlet.data.Parameter;
import org.restlet.data.Preference;
import org.restlet.data.Reference;
import org.restlet.data.Request;
import org.restlet.resource.InputRepresentation;
import org.restlet.resource.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.nexus.apachehttpclient.Hc4Provider;
import org.sonatype.nexus.configuration.application.DefaultApplicationConfiguration;
import org.sonatype.nexus.guice.GlobalComponentLookupHelper;
import org.sonatype.nexus.mime.MimeSupport;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.proxy.events.NexusStoppedEvent;
import org.sonatype.nexus.proxy.events.NexusStoppingEvent;
import org.sonatype.nexus.security.SecuritySystem;
import org.sonatype.sisu.goodies.eventbus.EventBus;

/**
 * Example host: creates the plug-in's classes as the host's injector would, on the stand-in host
 * services of stubs/, boots its capabilities, and serves its REST resources below
 * /service/local and its Ext.Direct action at /service/extdirect on 127.0.0.1.
 */
public class ExampleHost
    extends HttpServlet
{
  /**
   * Stripped from the request path before a resource URI is matched, but CSP exclusions are
   * compared against the full path including this prefix.
   */
  private static final String REST_PREFIX = "/service/local";

  /**
   * Built over the example realm and used by login both to authenticate Basic credentials and to
   * build the anonymous subject.
   */
  private final SecurityManager securityManager;

  /**
   * Tried in list order by rest, and the first resource whose URI matches answers the request.
   */
  private final List<AbstractWebContentResource> resources;

  /**
   * Path prefixes, matched against the full request path, that skip the sandbox
   * Content-Security-Policy header.
   */
  private final List<String> cspExclusions;

  private final Object directComponent;

  private ExampleHost(final SecurityManager securityManager,
                      final List<AbstractWebContentResource> resources,
                      final List<String> cspExclusions,
                      final Object directComponent)
  {
    this.securityManager = securityManager;
    this.resources = resources;
    this.cspExclusions = cspExclusions;
    this.directComponent = directComponent;
  }

  /**
   * Order matters here: capability types are added before registry.load so that stored
   * capabilities can be instantiated. The booter starts only after resources, event inspectors and
   * the component exist. The server is started last, and main blocks in join until it stops.
   */
  public static void main(final String[] args) throws Exception {
    // The work folder defaults to target/nexus-work under the current directory unless the
    // nexus.work system property is set; it is made absolute so relative paths do not depend on
    // later working-directory changes.
    File work = new File(System.getProperty("nexus.work", "target/nexus-work")).getAbsoluteFile();
    DefaultApplicationConfiguration configuration = new DefaultApplicationConfiguration(work);
    EventBus eventBus = new EventBus();
    // Edition and version come from system properties with defaults OSS and 2.15.0;
    // SonatypeOutreach receives this status when it is built below.
    ApplicationStatusSource status = new ApplicationStatusSource(System.getProperty("nexus.edition", "OSS"),
        System.getProperty("nexus.version", "2.15.0"));

    OutreachPlugin plugin = new OutreachPlugin(configuration);
    // Capabilities persist in conf/capabilities.properties under the work folder, so enabled
    // capabilities survive restarts.
    CapabilityRegistry registry = new CapabilityRegistry(new File(work, "conf/capabilities.properties"));
    registry.addType(new OutreachManagementCapabilityDescriptor(), () -> new OutreachManagementCapability(plugin));
    registry.addType(new OutreachMarkerCapabilityDescriptor(), OutreachMarkerCapability::new);
    registry.load();
    // The base URL given to the booter comes from nexus.outreach.url, or the descriptor's default
    // base URL when that property is unset.
    OutreachCapabilityBooter booter = new OutreachCapabilityBooter(
        System.getProperty("nexus.outreach.url", OutreachManagementCapabilityDescriptor.DEFAULT_BASE_URL));

    OutreachConnector connector = new OutreachConnector(plugin, new Hc4Provider());
    // An empty component map means no optional components, such as a license fingerprinter, can be
    // looked up; alwaysRefresh is true only when the nexus.outreach.alwaysRefresh system property
    // is exactly "true".
    SonatypeOutreach outreach = new SonatypeOutreach(eventBus, connector, status, registry, configuration,
        new GlobalComponentLookupHelper(Collections.<String, Object>emptyMap()),
        Boolean.getBoolean("nexus.outreach.alwaysRefresh"));
    MimeSupport mimeSupport = new MimeSupport();
    // strict resources first: the webserver resource answers every path below its URI
    List<AbstractWebContentResource> resources = Arrays.asList(new OutreachStatusResource(),
        new OutreachLinksResource(), new OutreachWebserverResource());
    // Every resource shares the same outreach service, registry and MIME support, so they all see
    // the same cached bundles.
    for (AbstractWebContentResource resource : resources) {
      resource.configureComponents(outreach, registry, mimeSupport);
    }
    // Registered before the shutdown hook can post stop events, so the cleanup inspector receives
    // them.
    eventBus.register(new OutreachCleanupEventInspector(configuration));
    OutreachComponent component = new OutreachComponent(new SecuritySystem(), outreach, new OutreachHelper(registry));
    new OutreachUiContributor(plugin);
    List<String> cspExclusions = new OutreachContentSecurityPolicyExclusions().getExcludedPaths();
    // Called after every other component is in place and before the server starts.
    booter.start(registry);

    // Three accounts: admin carries nx-admin, deployment carries no role, and anonymous carries
    // the anonymous role.
    SimpleAccountRealm realm = new SimpleAccountRealm("example");
    realm.addAccount("admin", "admin123", "nx-admin");
    realm.addAccount("deployment", "deployment123");
    // nobody knows its password: requests without credentials run as it
    realm.addAccount("anonymous", UUID.randomUUID().toString(), "anonymous");

    // Binds to loopback only, on the port from the nexus.port system property, defaulting to 8081.
    Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.getInteger("nexus.port", 8081)));
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(new ServletHolder(
        new ExampleHost(new DefaultSecurityManager(realm), resources, cspExclusions, component)), "/service/*");
    server.setHandler(context);
    // Posts stopping and then stopped, in that order, so listeners on the event bus run their
    // cleanup before the server goes down; a failure to stop is only printed.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      eventBus.post(new NexusStoppingEvent());
      eventBus.post(new NexusStoppedEvent());
      try {
        server.stop();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }));
    server.start();
    server.join();
  }

  @Override
  protected void service(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
    Subject subject = login(req.getHeader("Authorization"));
    if (subject == null) {
      resp.setHeader("WWW-Authenticate", "Basic realm=\"example\"");
      resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    // Binding the subject to the thread lets the resources and the Direct component see the caller
    // through Shiro's thread context.
    ThreadContext.bind(subject);
    try {
      String path = req.getRequestURI();
      if (path.startsWith(REST_PREFIX + "/") && "GET".equals(req.getMethod())) {
        rest(req, resp, path);
      }
      else if (path.equals("/service/extdirect") && "POST".equals(req.getMethod())) {
        direct(req, resp);
      }
      else {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      }
    }
    finally {
      // Unbound in finally so a container thread reused for the next request does not carry this
      // caller's subject, even when handling throws.
      ThreadContext.unbindSubject();
    }
  }

  /**
   * The subject of Basic credentials, the anonymous one without credentials, or null when they are
   * wrong.
   */
  private Subject login(final String authorization) {
    // Without a Basic header the subject is built directly with the anonymous principal and is
    // never logged in, so no password check happens.
    if (authorization == null || !authorization.startsWith("Basic ")) {
      return new Subject.Builder(securityManager)
          .principals(new SimplePrincipalCollection("anonymous", "example")).buildSubject();
    }
    // Splits at the first colon only, so a password may itself contain colons; for example
    // "admin:a:b" gives user admin and password "a:b".
    String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
        StandardCharsets.UTF_8).split(":", 2);
    // A fresh unauthenticated subject per request, so a failed login leaves no state behind.
    Subject subject = new Subject.Builder(securityManager).buildSubject();
    try {
      // A header with no colon is tried as a user name with an empty password.
      subject.login(new UsernamePasswordToken(credentials[0], credentials.length > 1 ? credentials[1] : ""));
      return subject;
    }
    catch (AuthenticationException e) {
      return null;
    }
  }

  /**
   * Writes the response for one GET under the REST prefix. A sandbox CSP header is added unless an
   * exclusion matches, and then the first matching resource answers. A string result is written
   * with the resource's first variant's media type. A Representation is streamed with its own
   * media type. A ResourceException becomes its status and message as plain text.
   */
  private void rest(final HttpServletRequest req, final HttpServletResponse resp, final String path)
      throws IOException
  {
    String uri = path.substring(REST_PREFIX.length());
    boolean excluded = false;
    for (String exclusion : cspExclusions) {
      // Every exclusion is checked; a single prefix match is enough to drop the header.
      excluded |= path.startsWith(exclusion);
    }
    if (!excluded) {
      resp.setHeader("Content-Security-Policy", "sandbox");
    }
    for (AbstractWebContentResource resource : resources) {
      String resourceUri = resource.getResourceUri();
      // A strict resource needs the exact URI, and any other accepts any path starting with it.
      // For example, a non-strict resource at /a matches /a/b/c and sees the reference /b/c plus
      // the query; a strict one at /a matches only /a.
      if (resource.isRequireStrictChecking() ? uri.equals(resourceUri) : uri.startsWith(resourceUri)) {
        String query = req.getQueryString();
        // The reference handed to the resource is the remainder after its own URI, with the
        // original query string re-attached after a question mark when present.
        Request request = new Request(
            new Reference(uri.substring(resourceUri.length()) + (query == null ? "" : "?" + query)),
            new ClientInfo(languages(req)));
        HttpResponse response = new HttpResponse();
        // Assumes each resource declares at least one variant; only the first is ever used.
        Variant variant = resource.getVariants().get(0);
        try {
          Object result = resource.get(new Context(), request, response, variant);
          // Headers the resource put on its response are copied before the status and body, since
          // servlet headers must be set before the body is committed.
          headers(resp, response);
          resp.setStatus(response.getStatus().getCode());
          if (result instanceof Representation) {
            Representation representation = (Representation) result;
            resp.setContentType(representation.getMediaType().getName());
            // Content length is set only when the representation reports a non-negative size;
            // otherwise the container decides the length or chunking.
            if (representation instanceof InputRepresentation && ((InputRepresentation) representation).getSize() >= 0) {
              resp.setContentLengthLong(((InputRepresentation) representation).getSize());
            }
            try (InputStream in = representation.getStream()) {
              ByteStreams.copy(in, resp.getOutputStream());
            }
          }
          else {
            // Non-representation results are written as their string form in UTF-8, and the
            // charset is declared to match.
            resp.setContentType(variant.getMediaType().getName() + ";charset=UTF-8");
            resp.getOutputStream().write(String.valueOf(result).getBytes(StandardCharsets.UTF_8));
          }
        }
        catch (ResourceException e) {
          // Headers set on the response before the resource failed are still passed on.
          headers(resp, response);
          resp.setStatus(e.getStatus().getCode());
          resp.setContentType("text/plain;charset=UTF-8");
          resp.getOutputStream().write(String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        // Stops at the first matching resource even if it failed, so later resources never see the
        // request.
        return;
      }
    }
    // Reached only when no resource URI matches the remainder.
    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
  }

  /**
   * Uses addHeader, so a header name that appears more than once keeps all its values.
   */
  private static void headers(final HttpServletResponse resp, final HttpResponse response) {
    for (Parameter header : response.getHttpCall().getResponseHeaders()) {
      resp.addHeader(header.getName(), header.getValue());
    }
  }

  /**
   * Accepted languages from Accept-Language as sent, in their order; none without the header.
   */
  private static List<Preference<Language>> languages(final HttpServletRequest req) {
    List<Preference<Language>> languages = new ArrayList<>();
    String header = req.getHeader("Accept-Language");
    if (header != null) {
      for (String item : header.split(",")) {
        // Quality weights are dropped and only the order is kept; for example "de-DE;q=0.8, en"
        // yields [de-DE, en].
        languages.add(new Preference<>(new Language(item.split(";")[0].trim())));
      }
    }
    return languages;
  }

  /**
   * Answers an Ext.Direct call, or a list of them, by the action's direct methods.
   */
  private void direct(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
    JsonElement body = JsonParser.parseReader(req.getReader());
    // A single call object is wrapped in an array so both forms go through the same loop; the
    // reply below is unwrapped again for a single call.
    JsonArray calls = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
    if (!body.isJsonArray()) {
      calls.add(body);
    }
    JsonArray answers = new JsonArray();
    // Read from the component class's annotation once; every call must name this action.
    String action = directComponent.getClass().getAnnotation(DirectAction.class).action();
    for (JsonElement element : calls) {
      JsonObject call = element.getAsJsonObject();
      Method method = null;
      // Only public, zero-argument methods annotated @DirectMethod qualify; call arguments are
      // never read.
      for (Method candidate : directComponent.getClass().getMethods()) {
        if (candidate.isAnnotationPresent(DirectMethod.class) && candidate.getParameterCount() == 0
            && candidate.getName().equals(call.get("method").getAsString())) {
          method = candidate;
        }
      }
      // An unknown method or a different action rejects the whole batch with 400, and answers
      // built for earlier calls are discarded.
      if (method == null || !action.equals(call.get("action").getAsString())) {
        resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "No such direct method: " + call);
        return;
      }
      JsonObject answer = new JsonObject();
      answer.addProperty("type", "rpc");
      // tid, action and method are echoed from the call so the client can match each answer to its
      // request.
      answer.add("tid", call.get("tid"));
      answer.add("action", call.get("action"));
      answer.add("method", call.get("method"));
      // The request is bound for the duration of the call so the component can reach it, and
      // cleared in finally so the thread does not keep it.
      WebContextManager.bind(req);
      try {
        // The return value is serialized with a default Gson; an exception thrown by the method
        // arrives as a ReflectiveOperationException and is rethrown as IOException.
        answer.add("result", new Gson().toJsonTree(method.invoke(directComponent)));
      }
      catch (ReflectiveOperationException e) {
        throw new IOException(e);
      }
      finally {
        WebContextManager.bind(null);
      }
      answers.add(answer);
    }
    resp.setContentType("application/json;charset=UTF-8");
    // An array request gets an array of answers in call order; a single call gets just its one
    // answer object.
    resp.getOutputStream().write((body.isJsonArray() ? answers : answers.get(0)).toString()
        .getBytes(StandardCharsets.UTF_8));
  }
}
