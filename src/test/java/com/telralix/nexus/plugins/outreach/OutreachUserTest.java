/*
 * Checks how User.fromSubject maps a Shiro subject to a user kind, using mocked subjects whose
 * roles and authentication state are set per case.
 */
package com.telralix.nexus.plugins.outreach;

import com.telralix.nexus.plugins.outreach.Outreach.User;

import org.apache.shiro.subject.Subject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class OutreachUserTest
{
  /**
   * Roles not listed answer false by Mockito's default, so subject(true) has no role at all.
   */
  private Subject subject(final boolean authenticated, final String... roles) {
    Subject subject = mock(Subject.class);
    when(subject.isAuthenticated()).thenReturn(authenticated);
    for (String role : roles) {
      when(subject.hasRole(role)).thenReturn(true);
    }
    return subject;
  }

  @Test
  public void fromSubject() {
    // Null and unauthenticated subjects both map to NONE.
    assertEquals(User.NONE, User.fromSubject(null));
    assertEquals(User.NONE, User.fromSubject(subject(false)));
    // The anonymous role outranks nx-admin: a subject holding both is ANONYMOUS.
    assertEquals(User.ANONYMOUS, User.fromSubject(subject(true, "nx-admin", "anonymous")));
    assertEquals(User.ADMIN, User.fromSubject(subject(true, "nx-admin")));
    assertEquals(User.USER, User.fromSubject(subject(true)));
    assertEquals("admin", User.ADMIN.toString());
  }
}
