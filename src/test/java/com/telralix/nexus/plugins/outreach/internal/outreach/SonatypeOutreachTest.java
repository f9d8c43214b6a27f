/*
 * Exercises SonatypeOutreach against the fixture's local remote: when it fetches, when it only
 * asks HEAD, and when it stays on disk. It also covers sharing one bundle across concurrent
 * callers and how disabled outreach, missing remote bundles, the fingerprint query and the
 * override URL behave. Every check is made through fx.requests and fx.uris, which record what the
 * remote received.
 */
package com.telralix.nexus.plugins.outreach.internal.outreach;

import com.google.common.collect.ImmutableMap;
import com.google.common.hash.Hashing;
import com.telralix.nexus.plugins.outreach.Outreach.User;
import com.telralix.nexus.plugins.outreach.OutreachFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Rule;
import org.junit.Test;
import org.sonatype.licensing.product.util.LicenseFingerprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SonatypeOutreachTest
{
  @Rule
  public final OutreachFixture fx = new OutreachFixture();

  /**
   * The bundle's metadata file sits at tmp/outreach/<id> plus the metadata suffix under the
   * fixture root; its modification time is what these tests backdate.
   */
  private File metadata(final PageBundle bundle) {
    return new File(fx.getRoot(), "tmp/outreach/" + bundle.getId() + PageBundle.METADATA_ENTRY);
  }

  @Test
  public void fetchesOnceWithinTheHour() throws Exception {
    fx.manage();
    fx.serve("en", "admin", "index.html", "hi");
    SonatypeOutreach outreach = fx.outreach();

    PageBundle bundle = outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    assertTrue(bundle.exists());
    assertEquals("[/oss/" + OutreachFixture.VERSION + "/en/admin]", fx.uris.toString());
    // The first call fetches with a single GET, and the second call is served from disk with no
    // request at all.
    assertEquals(1, fx.requests.count("GET"));

    outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    assertEquals(1, fx.requests.size());
  }

  @Test
  public void refreshesOnlyAfterTheHourAndThePassedExpiryAskingHeadFirst() throws Exception {
    fx.manage();
    // The served bundle expires two seconds from now.
    String expires = ISODateTimeFormat.dateTimeNoMillis().print(DateTime.now().plusSeconds(2));
    fx.serve("en", "admin", "index.html", "hi", ".metadata", "expires=" + expires);
    SonatypeOutreach outreach = fx.outreach();
    PageBundle bundle = outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    // Backdating the metadata by 7,200,000 ms, two hours, puts the last check past the hour.
    metadata(bundle).setLastModified(System.currentTimeMillis() - 7200000);

    outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    // The expiry has not yet passed, so there is still no request despite the old check.
    assertEquals(1, fx.requests.size());

    // Sleeping 2.1 s moves past the two-second expiry.
    Thread.sleep(2100);
    outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    // the remote's copy is older than the bundle: no GET
    assertEquals(1, fx.requests.count("HEAD"));
    assertEquals(1, fx.requests.count("GET"));
    // Even without a download the metadata is touched, so the next hour-long wait starts from this
    // check.
    assertTrue(metadata(bundle).lastModified() > System.currentTimeMillis() - 60000);
  }

  @Test
  public void concurrentFirstRequestsShareOneBundle() throws Exception {
    fx.manage();
    SonatypeOutreach outreach = fx.outreach();
    ExecutorService pool = Executors.newFixedThreadPool(8);
    try {
      // Each of the 20 rounds uses a fresh locale, x0 to x19, so every round is a first request;
      // the barrier releases all 8 threads together.
      for (int round = 0; round < 20; round++) {
        Locale locale = new Locale("x" + round);
        CyclicBarrier barrier = new CyclicBarrier(8);
        List<Future<PageBundle>> bundles = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
          bundles.add(pool.submit(() -> {
            barrier.await();
            return outreach.getPageBundle(User.ADMIN, locale);
          }));
        }
        for (Future<PageBundle> bundle : bundles) {
          // Every thread must get the very same instance, not just an equal bundle.
          assertSame(bundles.get(0).get(), bundle.get());
        }
      }
    }
    finally {
      pool.shutdownNow();
    }
  }

  @Test
  public void missingRemoteBundleMarksTheCheck() throws Exception {
    fx.manage();
    SonatypeOutreach outreach = fx.outreach();

    // Nothing is served for user, so the remote answers 404; the bundle does not exist but still
    // records a check time.
    PageBundle bundle = outreach.getPageBundle(User.USER, Locale.ENGLISH);
    assertFalse(bundle.exists());
    assertNotEquals(0, bundle.lastModified());

    outreach.getPageBundle(User.USER, Locale.ENGLISH);
    // The recorded check stops the second call from asking again.
    assertEquals(1, fx.requests.size());
  }

  @Test
  public void disabledOutreachNeverCallsTheRemote() throws Exception {
    fx.serve("en", "admin", "index.html", "hi");

    // Without the management capability, outreach is disabled and the remote is never contacted.
    assertFalse(fx.outreach().getPageBundle(User.ADMIN, Locale.ENGLISH).exists());
    assertEquals(0, fx.requests.size());
  }

  @Test
  public void alwaysRefreshOrCachingDisabledAlwaysRefreshes() throws Exception {
    fx.manage("alwaysRemote", "true");
    fx.serve("en", "admin", "index.html", "hi");
    SonatypeOutreach outreach = fx.outreach();
    outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    // With alwaysRemote set, each call downloads again.
    assertEquals(2, fx.requests.count("GET"));

    fx.requests.clear();
    // Removes the only capability in the registry, then adds it back without alwaysRemote.
    fx.registry.remove(fx.registry.get(input -> true).iterator().next());
    fx.manage();
    outreach = fx.outreach(true, ImmutableMap.<String, Object>of());
    outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    outreach.getPageBundle(User.ADMIN, Locale.ENGLISH);
    // With alwaysRefresh on and the bundle already on disk, each call asks HEAD; epoch-zero
    // Last-Modified makes the remote look older.
    assertEquals(2, fx.requests.count("HEAD"));
  }

  @Test
  public void fingerprintAndOverrideUrl() throws Exception {
    fx.manage();
    LicenseFingerprinter fingerprinter = () -> "print";
    fx.outreach(false, ImmutableMap.<String, Object>of(LicenseFingerprinter.class.getName(), fingerprinter))
        .getPageBundle(User.ADMIN, Locale.ENGLISH);
    // The fingerprint is sent as the SHA-512 hex of the fingerprinter's output, in a fingerprint
    // query parameter.
    assertEquals("/oss/" + OutreachFixture.VERSION + "/en/admin?fingerprint="
        + Hashing.sha512().hashString("print", StandardCharsets.UTF_8), fx.uris.get(0));

    fx.registry.remove(fx.registry.get(input -> true).iterator().next());
    fx.manage("overrideUrl", fx.base() + "/custom/page");
    fx.outreach(false, ImmutableMap.<String, Object>of(LicenseFingerprinter.class.getName(), fingerprinter))
        .getPageBundle(User.ADMIN, Locale.ENGLISH);
    // An override URL replaces the whole versioned path, so the second request goes to
    // /custom/page.
    assertEquals("/custom/page", fx.uris.get(1));
  }
}
