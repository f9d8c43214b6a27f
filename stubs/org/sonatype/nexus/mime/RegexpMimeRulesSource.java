// Stand-in for the host (MIME rules): the host program is not served here.
package org.sonatype.nexus.mime;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Rules by regular expression on the path; the first rule added that matches wins.
 */
public class RegexpMimeRulesSource
    implements MimeRulesSource
{
  private final Map<Pattern, String> rules = new LinkedHashMap<>();

  public void addRule(final String regexp, final String mimeType) {
    rules.put(Pattern.compile(regexp), mimeType);
  }

  @Override
  public String getRuleForPath(final String path) {
    for (Map.Entry<Pattern, String> rule : rules.entrySet()) {
      if (rule.getKey().matcher(path).matches()) {
        return rule.getValue();
      }
    }
    return null;
  }
}
