// Stand-in for the host (security): the host program is not served here.
package org.sonatype.nexus.security;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

public class SecuritySystem
{
  /**
   * The Shiro subject bound to the current request, or null.
   */
  public Subject getSubject() {
    return ThreadContext.getSubject();
  }
}
