/*
 * Reads the settings of the registered management capability through static lookups, and as a
 * capability instance makes its own activation depend on whether the plugin's temporary directory
 * can be written. Each static getter asks the registry for capabilities of this type, reads only
 * the first reference's properties map, and applies a key-bound Lookup to it. When no such
 * capability is registered, every getter yields null, except the base URL, which falls back to the
 * descriptor default. The injected plugin is needed only so the activation condition can probe its
 * temporary directory.
 */
package com.telralix.nexus.plugins.outreach.internal.capabilities;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.outreach.OutreachPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.capability.support.CapabilitySupport;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder;

/**
 * Manages global outreach settings.
 *
 */
@Named(OutreachManagementCapabilityDescriptor.TYPE_ID)
@Singleton
public class OutreachManagementCapability
    extends CapabilitySupport<Map>
{
  /**
   * Each Lookup is bound to one descriptor property key and is passed to getValue by the matching
   * getter.
   */
  private static final Lookup CACHING_DISABLED = new Lookup(OutreachManagementCapabilityDescriptor.CACHING_DISABLED);

  private static final Lookup BASE_URL = new Lookup(OutreachManagementCapabilityDescriptor.BASE_URL);

  private static final Lookup OVERRIDE_URL = new Lookup(OutreachManagementCapabilityDescriptor.OVERRIDE_URL);

  private final OutreachPlugin plugin;

  @Override
  protected Map createConfig(final Map<String, String> properties) throws Exception {
    return properties;
  }

  /**
   * Reports disabled when no capability of this type is registered, and also when one exists but
   * the first reference found is not active.
   */
  public static boolean isDisabled(final CapabilityRegistry capabilities) {
    Collection<? extends CapabilityReference> states = capabilityReferences(capabilities);
    return states.isEmpty() || !states.iterator().next().context().isActive();
  }
  
  /**
   * Boolean.valueOf gives false for null or for any text other than a case-insensitive "true", so
   * a missing capability or key leaves caching enabled.
   */
  public static boolean isCachingDisabled(final CapabilityRegistry capabilities) {
    return Boolean.valueOf(getValue(capabilities, CACHING_DISABLED));
  }

  public static String getBaseUrl(final CapabilityRegistry capabilities) {
    String url = getValue(capabilities, BASE_URL);
    // The value is null when no capability exists or the key is absent. For example, an empty
    // registry returns DEFAULT_BASE_URL.
    if (url == null) {
      return OutreachManagementCapabilityDescriptor.DEFAULT_BASE_URL;
    }
    return url;
  }

  /**
   * The result may be null when the override URL is unset, so callers must handle null.
   */
  public static String getOverrideUrl(final CapabilityRegistry capabilities) {
    return getValue(capabilities, OVERRIDE_URL);
  }

  private static class Lookup
      implements Function<Map<String, String>, String>
  {
    private final String key;

    private Lookup(final String key) {
      this.key = key;
    }

    @Override
    public String apply(final Map<String, String> input) {
      return input.get(key);
    }
  }

  /**
   * Only the first reference is read, so with several capabilities of this type, the registry's
   * collection order decides which settings win.
   */
  private static String getValue(final CapabilityRegistry capabilities, final Function<Map<String, String>, String> lookup) {
    Collection<? extends CapabilityReference> states = capabilityReferences(capabilities);
    if (states.isEmpty()) {
      return null;
    }
    Map<String, String> properties = states.iterator().next().context().properties();
    return lookup.apply(properties);
  }

  private static Collection<? extends CapabilityReference> capabilityReferences(final CapabilityRegistry capabilities) {
    return capabilities.get(CapabilityReferenceFilterBuilder.capabilities()
        .withType(OutreachManagementCapabilityDescriptor.TYPE));
  }
  
  @Inject
  public OutreachManagementCapability(final OutreachPlugin plugin) {
    this.plugin = Preconditions.checkNotNull(plugin, "plugin info was null");
  }
  
  @Override
  public Condition activationCondition() {
    // The directory is captured once when the condition is built, and isSatisfied probes it again
    // on every call.
    final File tmpDir = plugin.getTemporaryDirectory();
    return new Condition()
    {
      public boolean isSatisfied() {
        File test = new File(tmpDir, "outreach.test");
        // A probe file left over from an earlier check must be deleted first; if deleting it
        // fails, control falls through to the warning below. Otherwise an IOException from
        // createNewFile marks the directory as unwritable.
        if (!test.exists() || test.delete()) {
          try {
            test.createNewFile();
            test.delete();
            return true;
          }
          catch (IOException e) {
            log.warn("No write access for temp directory ({})", tmpDir);
            return false;
          }
        }
        log.warn("No write access for temp directory ({}), could not delete file '{}'",
            tmpDir, test.getName());
        return false;
      }

      // bind and release register nothing and keep no state, so both just return the same
      // condition.
      public Condition bind() {
        return this;
      }

      public Condition release() {
        return this;
      }

      public String explainSatisfied() {
        return "Outreach temporary Directory is created";
      }

      public String explainUnsatisfied() {
        return "Cannot write to Outreach temp directory (" + tmpDir + ")";
      }
    };
  }
}
