// Stand-in for the host (MIME rules): the host program is not served here.
package org.sonatype.nexus.mime;

public interface MimeRulesSource
{
  /**
   * The MIME type that a rule gives the path, or null when no rule matches.
   */
  String getRuleForPath(String path);
}
