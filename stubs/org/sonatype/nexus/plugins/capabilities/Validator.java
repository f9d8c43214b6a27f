// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities;

import java.util.Map;

public interface Validator
{
  ValidationResult validate(Map<String, String> properties);

  String explainValid();

  String explainInvalid();
}
