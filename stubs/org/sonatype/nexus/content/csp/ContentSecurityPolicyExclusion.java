// Stand-in for the host (content security policy): the host program is not served here.
package org.sonatype.nexus.content.csp;

import java.util.List;

/**
 * Paths whose responses carry no Content-Security-Policy header.
 */
public interface ContentSecurityPolicyExclusion
{
  List<String> getExcludedPaths();
}
