// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.capability.support;

import java.util.List;

import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityIdentity;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.plugins.capabilities.internal.validator.ConjunctionValidator;

/**
 * Describes a capability type.
 */
public abstract class CapabilityDescriptorSupport
{
  public abstract CapabilityType type();

  public abstract String name();

  public abstract List<FormField> formFields();

  public boolean isHidden() {
    return false;
  }

  public boolean isExposed() {
    return true;
  }

  /**
   * Validates a new capability; this one accepts any.
   */
  public Validator validator() {
    return new ConjunctionValidator();
  }

  public Validator validator(final CapabilityIdentity id) {
    return validator();
  }
}
