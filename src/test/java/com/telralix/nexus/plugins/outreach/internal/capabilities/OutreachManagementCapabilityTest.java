/*
 * Covers the management capability: URL validation of its properties, its activation condition on
 * the plug-in's temporary directory, and the static lookups that read its settings from the
 * registry.
 */
package com.telralix.nexus.plugins.outreach.internal.capabilities;

import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.plugins.outreach.OutreachFixture;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.sonatype.nexus.plugins.capabilities.Condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OutreachManagementCapabilityTest
{
  @Rule
  public final OutreachFixture fx = new OutreachFixture();

  /**
   * Renders the validator's violation list as text so whole messages can be compared.
   */
  private String violations(final Map<String, String> properties) {
    return new OutreachManagementCapabilityDescriptor().validator().validate(properties).violations().toString();
  }

  @Test
  public void urlsAreValidated() {
    // An empty map fails on baseUrl, reported as the text "null" since the property is absent.
    assertTrue(violations(ImmutableMap.<String, String>of()).startsWith("[baseUrl: \"null\" is not a valid URL"));
    assertEquals("[baseUrl: \"abc\" is not a valid URL (no protocol: abc)]",
        violations(ImmutableMap.of("baseUrl", "abc")));
    // An empty overrideUrl produces no violation, unlike an invalid one.
    assertEquals("[]", violations(ImmutableMap.of("baseUrl", "http://a", "overrideUrl", "")));
    assertEquals("[overrideUrl: \"x\" is not a valid URL (no protocol: x)]",
        violations(ImmutableMap.of("baseUrl", "http://a", "overrideUrl", "x")));
  }

  @Test
  public void activationNeedsAWritableFolder() throws Exception {
    Condition condition = new OutreachManagementCapability(fx.plugin).activationCondition();
    assertTrue(condition.isSatisfied());

    // A non-empty directory named outreach.test in the plug-in's temporary directory is enough to
    // make the condition unsatisfied.
    File probe = new File(fx.plugin.getTemporaryDirectory(), "outreach.test");
    assertTrue(new File(probe, "stuck").mkdirs());
    assertFalse(condition.isSatisfied());
  }

  @Test
  public void settingsFromTheCapability() throws Exception {
    // With no capability in the registry, outreach reads as disabled, the base URL falls back to
    // the descriptor default, and there is no override URL.
    assertTrue(OutreachManagementCapability.isDisabled(fx.registry));
    assertEquals(OutreachManagementCapabilityDescriptor.DEFAULT_BASE_URL,
        OutreachManagementCapability.getBaseUrl(fx.registry));
    assertNull(OutreachManagementCapability.getOverrideUrl(fx.registry));

    // The alwaysRemote setting is what isCachingDisabled reports.
    fx.manage("alwaysRemote", "true");
    assertFalse(OutreachManagementCapability.isDisabled(fx.registry));
    assertTrue(OutreachManagementCapability.isCachingDisabled(fx.registry));
  }
}
