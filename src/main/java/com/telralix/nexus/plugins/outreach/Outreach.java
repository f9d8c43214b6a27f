package com.telralix.nexus.plugins.outreach;

import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundle;

import java.util.Locale;

import org.apache.shiro.subject.Subject;

/**
 * Outreach support.
 */
public interface Outreach
{
  /**
   * Obtain a {@link PageBundle} for the current enviroment.
   */
  PageBundle getPageBundle(final User user, final Locale language);

  /**
   * Identifies a user/role related to accessing outreach.
   * The roles will determine various pages that will be shown.
   */
  public enum User {
    /* No subject available */
    NONE,
    /* Subject is anonymous */
    ANONYMOUS,
    /* Subject is non-anonymous */
    USER,
    /* Subject is an admin */
    ADMIN;

    /**
     * Lower-case name, e.g. ADMIN gives "admin". Locale.US keeps the mapping the same under any
     * default locale, such as Turkish.
     */
    @Override
    public String toString() {
      return name().toLowerCase(Locale.US);
    }

    /**
     * Determine user from {@link org.apache.shiro.subject.Subject};
     */
    public static User fromSubject(final Subject subject) {
      // Order matters: a subject holding both "anonymous" and "nx-admin" maps to ANONYMOUS. A
      // subject that is neither authenticated nor in either role maps to NONE.
      if (subject == null) {
        return NONE;
      }
      else if (subject.hasRole("anonymous")) {
        return ANONYMOUS;
      }
      else if (subject.hasRole("nx-admin")) {
        return ADMIN;
      }
      else if (subject.isAuthenticated()) {
        return USER;
      }
      return NONE;
    }
  }
}
