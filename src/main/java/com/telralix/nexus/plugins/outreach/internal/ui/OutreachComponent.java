/*
 * Exposes outreach status to the browser UI through Ext Direct, registered as a single
 * Spring-managed component under the action name outreach_Outreach. readStatus checks the helper's
 * enabled flag, builds an Outreach.User from the current security subject, and asks Outreach for
 * the page bundle matching the request's preferred locale, returning its id or null.
 */
package com.telralix.nexus.plugins.outreach.internal.ui;

import com.codahale.metrics.annotation.ExceptionMetered;
import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Preconditions;
import com.softwarementors.extjs.djn.config.annotations.DirectAction;
import com.softwarementors.extjs.djn.config.annotations.DirectMethod;
import com.softwarementors.extjs.djn.servlet.ssm.WebContextManager;
import com.telralix.nexus.plugins.outreach.Outreach;
import com.telralix.nexus.plugins.outreach.internal.OutreachHelper;
import com.telralix.nexus.plugins.outreach.internal.outreach.PageBundle;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.subject.Subject;
import org.sonatype.nexus.extdirect.DirectComponentSupport;
import org.sonatype.nexus.security.SecuritySystem;
import org.springframework.stereotype.Component;

@Component
@Singleton
@DirectAction(action = "outreach_Outreach")
public class OutreachComponent
    extends DirectComponentSupport
{

  private final SecuritySystem securitySystem;

  private final Outreach outreach;

  private final OutreachHelper outreachHelper;

  @Inject
  public OutreachComponent(final SecuritySystem securitySystem,
                           final Outreach outreach,
                           final OutreachHelper outreachHelper)
  {
    // Null dependencies fail here with NullPointerException rather than on the first UI call.
    this.securitySystem = Preconditions.checkNotNull(securitySystem);
    this.outreach = Preconditions.checkNotNull(outreach);
    this.outreachHelper = Preconditions.checkNotNull(outreachHelper);
  }

  @DirectMethod
  @Timed
  @ExceptionMetered
  public String readStatus() {
    // When disabled, the subject and request are never consulted.
    if(!outreachHelper.isEnabled()) {
      return null;
    }

    final Subject subject = securitySystem.getSubject();
    final Outreach.User user = Outreach.User.fromSubject(subject);

    HttpServletRequest request = WebContextManager.get().getRequest();

    // Per the servlet API, getLocales yields the Accept-Language locales by preference, falling
    // back to the server default, so nextElement has an element.
    final PageBundle bundle = outreach.getPageBundle(user, request.getLocales().nextElement());
    return bundle.exists() ? bundle.getId() : null;
  }

  @DirectMethod
  @Timed
  @ExceptionMetered
  public String getProxyDownloadNumbers() {
    return "";
  }
}
