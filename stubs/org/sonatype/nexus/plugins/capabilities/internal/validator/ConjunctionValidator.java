// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities.internal.validator;

import java.util.Map;

import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.plugins.capabilities.support.validator.DefaultValidationResult;

/**
 * Valid when all of its validators are; collects the failures of each.
 */
public class ConjunctionValidator
    implements Validator
{
  private final Validator[] validators;

  public ConjunctionValidator(final Validator... validators) {
    this.validators = validators;
  }

  @Override
  public ValidationResult validate(final Map<String, String> properties) {
    DefaultValidationResult result = new DefaultValidationResult();
    for (Validator validator : validators) {
      result.violations().addAll(validator.validate(properties).violations());
    }
    return result.isValid() ? ValidationResult.VALID : result;
  }

  @Override
  public String explainValid() {
    return "All validators are valid";
  }

  @Override
  public String explainInvalid() {
    return "A validator is invalid";
  }
}
