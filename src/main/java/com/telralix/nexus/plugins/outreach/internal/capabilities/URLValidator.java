/*
 * Checks that one property, named at construction, parses as a java.net.URL. It returns VALID, or
 * a result that holds the offending value and the parser's message under that key.
 */
package com.telralix.nexus.plugins.outreach.internal.capabilities;

import com.google.common.base.Preconditions;

import java.net.URL;
import java.util.Map;

import org.sonatype.nexus.plugins.capabilities.ValidationResult;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.nexus.plugins.capabilities.support.validator.DefaultValidationResult;

/**
 * Validates a URL field.
 */
public class URLValidator
    implements Validator
{
  private final String key;

  public URLValidator(final String key) {
    this.key = Preconditions.checkNotNull(key);
  }

  public ValidationResult validate(final Map<String, String> properties) {
    String value = properties.get(key);
    // Any exception counts as invalid, so a missing key, whose value is null, also ends up in the
    // catch branch below.
    try {
      new URL(value);
      return ValidationResult.VALID;
    }
    catch (Exception e) {
      return new DefaultValidationResult().add(key,
          "\"" + value + "\" is not a valid URL (" + e.getMessage() + ")");
    }
  }
  @Override
  public String explainValid() {
    return "URL is valid";
  }

  @Override
  public String explainInvalid() {
    return "URL is invalid";
  }
}
