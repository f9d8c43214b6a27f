// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities.support.validator;

import java.util.ArrayList;
import java.util.List;

import org.sonatype.nexus.plugins.capabilities.ValidationResult;

/**
 * Collects the failures of a validation.
 */
public class DefaultValidationResult
    implements ValidationResult
{
  private final List<String> violations = new ArrayList<>();

  public DefaultValidationResult add(final String key, final String message) {
    violations.add(key + ": " + message);
    return this;
  }

  @Override
  public boolean isValid() {
    return violations.isEmpty();
  }

  @Override
  public List<String> violations() {
    return violations;
  }
}
