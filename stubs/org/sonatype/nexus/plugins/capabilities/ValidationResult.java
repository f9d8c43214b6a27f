// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities;

import java.util.List;

import org.sonatype.nexus.plugins.capabilities.support.validator.DefaultValidationResult;

public interface ValidationResult
{
  ValidationResult VALID = new DefaultValidationResult();

  boolean isValid();

  /**
   * One message a failure, as "key: message".
   */
  List<String> violations();
}
