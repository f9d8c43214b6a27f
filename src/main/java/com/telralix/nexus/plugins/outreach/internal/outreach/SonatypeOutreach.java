package com.telralix.nexus.plugins.outreach.internal.outreach;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.google.common.hash.Hashing;
import com.telralix.nexus.plugins.outreach.Outreach;
import com.telralix.nexus.plugins.outreach.internal.LogUtils;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapability;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.http.StatusLine;
import org.codehaus.plexus.util.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.sonatype.licensing.product.util.LicenseFingerprinter;
import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;
import org.sonatype.nexus.guice.GlobalComponentLookupHelper;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.proxy.events.NexusStoppedEvent;
import org.sonatype.nexus.util.DigesterUtils;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.eventbus.EventBus;

/**
 * Default implementation of the Outreach service.
 */
@Named
@Singleton
public class SonatypeOutreach
    extends ComponentSupport
    implements Outreach
{
  /**
   * Placeholder prefix; "alwaysRefresh" defaults to false when the property is unset.
   */
  private static final String CPREFIX = "${nexus.outreach";

  private final File tmpdir;

  private final boolean alwaysRefresh;

  private final EventBus eventBus;

  private final OutreachConnector connector;

  private final ApplicationStatusSource status;

  /**
   * Bundles keyed by a digest of their URL. Entries are never removed, only disposed at shutdown.
   */
  private final Map<String, PageBundle> bundles = Maps.newHashMap();

  private final CapabilityRegistry capabilities;

  private final GlobalComponentLookupHelper globalComponentLookupHelper;

  @Inject
  public SonatypeOutreach(final EventBus eventBus,
                          final OutreachConnector connector,
                          final ApplicationStatusSource status,
                          final CapabilityRegistry capabilities,
                          final ApplicationConfiguration applicationConfiguration,
                          final GlobalComponentLookupHelper globalComponentLookupHelper,
                          @Named(CPREFIX + ".alwaysRefresh:-false}") boolean alwaysRefresh)
  {
    this.eventBus = Preconditions.checkNotNull(eventBus);
    this.capabilities = Preconditions.checkNotNull(capabilities, "capabilities are null");
    this.connector = Preconditions.checkNotNull(connector, "connector is null");
    this.status = Preconditions.checkNotNull(status, "status source is null");
    this.globalComponentLookupHelper = Preconditions.checkNotNull(globalComponentLookupHelper,
        "globalComponentLookupHelper is null");

    try {
      // Canonical form so all bundles resolve under the same absolute directory.
      this.tmpdir = Preconditions.checkNotNull(applicationConfiguration).getTemporaryDirectory().getCanonicalFile();
    }
    catch (IOException e) {
      throw Throwables.propagate(e);
    }

    this.alwaysRefresh = alwaysRefresh;

    // Registers for NexusStoppedEvent; on() unregisters again.
    eventBus.register(this);
  }

  /**
   * Ensures a leading slash: "en" becomes "/en" and "/en" stays. An empty part throws, since
   * charAt(0) needs one character.
   */
  private String withLeadingSlash(final String part) {
    return part.charAt(0) == '/' ? part : "/" + part;
  }

  private String sha(final String s) {
    return DigesterUtils.getSha1Digest(s);
  }

  /**
   * Returns page bundle. The remote is not contacted if capabilities are disabled.
   */
  @Override
  public PageBundle getPageBundle(final User user, final Locale locale) {
    final String url = getOutreachUrl(user, locale);

    log.trace("URL: {}", url);

    // Any change to the URL, such as a new fingerprint, maps to a different bundle and a fresh
    // download.
    final String id = sha(url);

    final PageBundle bundle;
    // Requests run on many threads; the lock keeps one bundle per id.
    synchronized (bundles) {
      if (bundles.containsKey(id)) {
        bundle = bundles.get(id);
      }
      else {
        bundle = new PageBundle(tmpdir, id);

        bundles.put(bundle.getId(), bundle);
      }
    }

    // When disabled, only local data is served, even if it is stale or absent.
    if (OutreachManagementCapability.isDisabled(capabilities)) {
      return bundle;
    }

    // No zip and lastModified 0 means never fetched, so download at once; otherwise the refresh
    // rules apply. Errors are logged and the current bundle is still returned.
    try {
      // this returns an empty bundle if undefined but with lastmodified equal to 0
      // so we can check here at least if it needs updating, otherwise trigger a download
      if (!bundle.exists() && bundle.lastModified() == 0) {
        remote(url, bundle);
      }
      else if (needsRefresh(bundle)) {
        remote(url, bundle);
      }
    }
    catch (IOException e) { // NOSONAR
      LogUtils.logThrowable(log, "Could not download page bundle", e);
    }

    return bundle;
  }

  /**
   * Checks outreach to see if bundle is still available there.
   * May not be used in time based caching.
   */
  @VisibleForTesting
  synchronized void remote(final String url, final PageBundle bundle) throws IOException {
    Preconditions.checkNotNull(url, "url must not be null");
    Preconditions.checkNotNull(bundle, "bundle must not be null");
    log.trace("checking remote {} for bundle {}", url, bundle);

    // if caching not disabled
    if (bundle.lastModified() != 0 && !OutreachManagementCapability.isCachingDisabled(capabilities)) {
      // perform a head first
      final OutreachConnector.Response head = connector.head(url);

      // check to see if there is something for us to download
      if (head.isSuccess() && head.lastModified() != null && head.lastModified().isBefore(bundle.lastModified())) {
        // Restarts the one-hour window in needsRefresh without downloading.
        bundle.updated();
        // not worth doing anything here it seems
        return;
      }
    }

    // either first time we cheat below, or not in sync
    final OutreachConnector.Response get = connector.get(url);

    // get the status line of the get
    final StatusLine statusLine = get.getStatusLine();

    // if there is something for us to use
    if (get.isSuccess()) {
      // Moves the download into place and marks the check time. On failure the bundle is only
      // touched, so the next attempt waits at least an hour unless refresh is forced.
      bundle.use(get.getFile());
    }
    else {
      // simply touch to represent a check if it exists
      bundle.updated();

      // just log, no big deal
      if (log.isInfoEnabled()) {
        log.info("Outreach bundle unavailable {} ({}:{})",
            url, statusLine.getStatusCode(), statusLine.getReasonPhrase());
      }
    }
  }

  /**
   * Checks to see if the local cached version should be updated. Immediate updates configured to always be checked,
   * lazy updates are checked only if a day old.
   */
  @VisibleForTesting
  boolean needsRefresh(final PageBundle bundle) throws IOException {
    final PageBundleMetadata metadata = bundle.getMetaData();
    final long timestamp = bundle.lastModified();

    // Forced refresh contacts the remote on every call, skipping the one-hour window.
    if (alwaysRefresh || OutreachManagementCapability.isCachingDisabled(capabilities)) {
      return true;
    }
    else {
      // check to see if it was checked the last hour
      // this has to be checked since it will mark every time the file does not exist
      if (new DateTime(timestamp).plus(Hours.ONE).isAfterNow()) {
        // For example, checked at 10:00 means no refresh before 11:00, whatever the expiry says.
        return false;
      }

      // sigh should not reallocate these all the time
      DateTime reference = metadata.getExpires();

      // check to see if it is older then 1 day
      if (reference == null) {
        // Without expiry metadata, the bundle goes stale one day after the last check.
        reference = new DateTime(timestamp).plus(Days.ONE);
      }

      return reference.isBeforeNow();
    }
  }

  @Subscribe
  public void on(final NexusStoppedEvent event) {
    // Bundles stay in the map; only their zips are closed.
    eventBus.unregister(this);

    synchronized (bundles) {
      for (PageBundle pageBundle : bundles.values()) {
        pageBundle.dispose();
      }
    }
  }

  private String getOutreachUrl(final User user, final Locale locale) {
    // Lowercased with Locale.US so the URL does not depend on the server's default locale.
    String edition = status.getSystemStatus().getEditionShort().toLowerCase(Locale.US);
    String version = status.getSystemStatus().getVersion();

    // A non-empty override URL is used as it is, with no path segments and no fingerprint added.
    String url = OutreachManagementCapability.getOverrideUrl(capabilities);

    if (StringUtils.isEmpty(url)) {
      url = OutreachManagementCapability.getBaseUrl(capabilities);

      // Gives base + "/<edition>/<version>/<language>/<user>"; the nested call adds the slash
      // before the user.
      url += withLeadingSlash(edition) + withLeadingSlash(version) +
          withLeadingSlash(locale.getLanguage() + withLeadingSlash(user.toString()));

      String licenseFingerprintHash = getLicenseFingerprintHash();

      if (!StringUtils.isEmpty(licenseFingerprintHash)) {
        // concat prefix depending depending on contains
        url += (url.contains("?") ? "&" : "?");
        // Joined with "&" if the URL already has a query, otherwise with "?".
        url += "fingerprint=" + licenseFingerprintHash;
      }
    }

    return url;
  }

  private String getLicenseFingerprintHash() {
    // Any lookup or calculation failure only leaves the fingerprint out of the URL.
    try {
      LicenseFingerprinter licenseFingerprinter = (LicenseFingerprinter) globalComponentLookupHelper
          .lookup(LicenseFingerprinter.class.getName());
      if (licenseFingerprinter == null) {
        return null;
      }
      String fingerprint = licenseFingerprinter.calculate();
      // SHA-512 of the fingerprint as a 128-character hex string, so the raw fingerprint is not
      // sent.
      return Hashing.sha512().hashString(fingerprint, StandardCharsets.UTF_8).toString();
    }
    catch (Exception ex) {
      log.debug("Failed to find licenseFingerprint", ex);
      return null;
    }
  }
}
