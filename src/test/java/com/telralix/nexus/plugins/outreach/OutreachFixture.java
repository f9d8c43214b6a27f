/*
 * A JUnit rule that wires the plug-in into a fresh temporary folder for each test and starts a
 * local HTTP server that plays the remote outreach site. Tests put zip bundles into served by
 * path, and then build SonatypeOutreach instances through outreach. They inspect requests and uris
 * to see what the remote was asked. The capability registry has its types added but is not loaded,
 * so it starts empty until manage adds the management capability.
 */
package com.telralix.nexus.plugins.outreach;

import com.google.common.collect.ConcurrentHashMultiset;
import com.google.common.collect.Multiset;
import com.sun.net.httpserver.HttpServer;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapability;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapabilityDescriptor;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachMarkerCapability;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachMarkerCapabilityDescriptor;
import com.telralix.nexus.plugins.outreach.internal.outreach.OutreachConnector;
import com.telralix.nexus.plugins.outreach.internal.outreach.SonatypeOutreach;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.utils.DateUtils;
import org.junit.rules.TemporaryFolder;
import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.nexus.apachehttpclient.Hc4Provider;
import org.sonatype.nexus.configuration.application.DefaultApplicationConfiguration;
import org.sonatype.nexus.guice.GlobalComponentLookupHelper;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.sisu.goodies.eventbus.EventBus;

/**
 * The plug-in joined as the host joins it, on a temporary work folder, with a remote outreach
 * server on 127.0.0.1 that serves zip bundles and counts its requests by method.
 */
public class OutreachFixture
    extends TemporaryFolder
{
  /**
   * The version reported by the application status and used as the second path segment of served
   * bundles.
   */
  public static final String VERSION = "2.15.0";

  /**
   * Keyed by request path without query string; a path with no entry gets 404.
   */
  public final Map<String, byte[]> served = new HashMap<>();

  /**
   * Counts requests by HTTP method; requests.size() is the total number of requests of any method.
   */
  public final Multiset<String> requests = ConcurrentHashMultiset.create();

  /**
   * Full request URIs including query, in arrival order; safe to append from the server's threads
   * while a test reads it.
   */
  public final List<String> uris = new CopyOnWriteArrayList<>();

  public final EventBus eventBus = new EventBus();

  public DefaultApplicationConfiguration config;

  public OutreachPlugin plugin;

  public CapabilityRegistry registry;

  private HttpServer server;

  @Override
  protected void before() throws Throwable {
    super.before();
    config = new DefaultApplicationConfiguration(getRoot());
    plugin = new OutreachPlugin(config);
    registry = new CapabilityRegistry(new File(getRoot(), "conf/capabilities.properties"));
    registry.addType(new OutreachManagementCapabilityDescriptor(), () -> new OutreachManagementCapability(plugin));
    registry.addType(new OutreachMarkerCapabilityDescriptor(), OutreachMarkerCapability::new);
    // Port 0 lets the system choose a free port, which base() then reports.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestMethod());
      uris.add(exchange.getRequestURI().toString());
      byte[] body = served.get(exchange.getRequestURI().getPath());
      if (body == null) {
        exchange.sendResponseHeaders(404, -1);
      }
      else {
        // The remote always claims epoch zero as Last-Modified, so its copy looks older than any
        // bundle already on disk.
        exchange.getResponseHeaders().add("Last-Modified", DateUtils.formatDate(new Date(0)));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // HEAD gets the 200 status but a length of -1, meaning no body is sent; GET sends the
        // bundle with its exact length.
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
          exchange.getResponseBody().write(body);
        }
      }
      // Closing ends the exchange for every branch, including the 404.
      exchange.close();
    });
    server.start();
  }

  @Override
  protected void after() {
    // The server stops before super.after removes the folder.
    server.stop(0);
    super.after();
  }

  public String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /**
   * Adds the management capability with the remote as its base URL, and the given settings.
   */
  public void manage(final String... settings) throws IOException {
    Map<String, String> properties = new HashMap<>();
    properties.put(OutreachManagementCapabilityDescriptor.BASE_URL, base());
    for (int i = 0; i < settings.length; i += 2) {
      properties.put(settings[i], settings[i + 1]);
    }
    registry.add(OutreachManagementCapabilityDescriptor.TYPE, true, null, properties);
  }

  /**
   * Each call builds a new SonatypeOutreach with its own connector, sharing this fixture's event
   * bus, registry and configuration.
   */
  public SonatypeOutreach outreach(final boolean alwaysRefresh, final Map<String, Object> components) {
    return new SonatypeOutreach(eventBus, new OutreachConnector(plugin, new Hc4Provider()),
        new ApplicationStatusSource("OSS", VERSION), registry, config, new GlobalComponentLookupHelper(components),
        alwaysRefresh);
  }

  public SonatypeOutreach outreach() {
    return outreach(false, Collections.<String, Object>emptyMap());
  }

  /**
   * Serves a bundle for the language and user, from entry names and contents.
   */
  public void serve(final String language, final String user, final String... entries) throws IOException {
    // The path has the form /oss/<version>/<language>/<user>, for example /oss/2.15.0/en/admin.
    served.put("/oss/" + VERSION + "/" + language + "/" + user, zip(entries));
  }

  /**
   * Entries are name and content pairs, each content stored as UTF-8; the try block closes the zip
   * stream, which finishes the archive before its bytes are taken.
   */
  public static byte[] zip(final String... entries) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (int i = 0; i < entries.length; i += 2) {
        zip.putNextEntry(new ZipEntry(entries[i]));
        zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return bytes.toByteArray();
  }
}
