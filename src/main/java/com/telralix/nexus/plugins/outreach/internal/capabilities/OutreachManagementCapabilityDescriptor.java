/*
 * Describes the management capability to the framework: its type id, display name, three
 * configuration form fields, and validation of the two URL fields. The string constants are also
 * the property keys that OutreachManagementCapability reads back from the stored properties map,
 * so changing one changes which stored value is found. The capability is marked hidden.
 */
package com.telralix.nexus.plugins.outreach.internal.capabilities;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.StringUtils;
import org.sonatype.nexus.capability.support.CapabilityDescriptorSupport;
import org.sonatype.nexus.formfields.CheckboxFormField;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.StringTextFormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.plugins.capabilities.internal.validator.ConjunctionValidator;

@Named(OutreachManagementCapabilityDescriptor.TYPE_ID)
@Singleton
public class OutreachManagementCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  public static final String TYPE_ID = "OutreachManagementCapability";

  public static final CapabilityType TYPE = CapabilityType.capabilityType(TYPE_ID);

  public static final String DEFAULT_BASE_URL = "https://links.vendor.example/products/nexus/outreach";

  public static final String BASE_URL = "baseUrl";

  /**
   * The caching setting is stored under the key "alwaysRemote". A stored "true" makes
   * isCachingDisabled return true.
   */
  public static final String CACHING_DISABLED = "alwaysRemote";

  public static final String OVERRIDE_URL = "overrideUrl";

  /**
   * The final constructor argument marks whether the field is required: the base URL is required,
   * while the caching flag and the override URL are optional.
   */
  private final List<FormField> formFields = Lists.newArrayList(
      new StringTextFormField(
          BASE_URL,
          "Base URL",
          "URL to use for querying page bundles.",
          true
      ),
      new CheckboxFormField(
          CACHING_DISABLED,
          "Disable Caching",
          "Always check the remote server for updates",
          false
      ),
      new StringTextFormField(
          OVERRIDE_URL,
          "Override URL",
          "Always retrieve the page bundle with this URL instead of using Nexus edition, version, user and language.<br/>" +
              "Leave empty to disable override.",
          false
      )
  );

  @Inject
  public OutreachManagementCapabilityDescriptor() {
    // empty
  }

  @Override
  public CapabilityType type() {
    return TYPE;
  }

  @Override
  public String name() {
    return "Outreach : Management";
  }

  /**
   * OutreachManagementCapability has form fields
   */
  @Override
  public List<FormField> formFields() {
    return formFields;
  }

  /**
   * OutreachManagementCapability is hidden.
   */
  @Override
  public boolean isHidden() {
    return true;
  }

  /**
   * The BASE_URL field must be a valid URL.
   */
  @Override
  public Validator validator() {
    // Both validators must pass. The base URL has no blank exception, so an empty or missing value
    // fails when new URL rejects it.
    return new ConjunctionValidator(
        // BASE_URL must be a valid URL
        new URLValidator(BASE_URL),

        // OVERRIDE_URL needs to be validated , unless it is blank
        new URLValidator(OVERRIDE_URL) {
          @Override
          public ValidationResult validate(final Map<String, String> properties) {
            // isEmpty treats both null and "" as empty. Whitespace-only text is not empty, so it
            // still goes through URL parsing and fails there.
            if (StringUtils.isEmpty(properties.get(OVERRIDE_URL))) {
              // empty is OK
              return ValidationResult.VALID;
            }
            // validate with URLValidator
            return super.validate(properties);
          }
        }
    );
  }

  @Override
  public Validator validator(final CapabilityIdentity id) {
    // The same validator is returned whatever the capability identity, so the same rules apply on
    // create and on update.
    return validator();
  }
}
