/*
 * Mounts the outreach servlet with JWT security when the nexus.jwt.enabled flag is set. It does so
 * by overriding the two hooks that the inherited configure() installs, and keeps the servlet path
 * used by the session-based parent.
 */
package com.telralix.nexus.plugins.outreach.internal;

import com.google.inject.Module;
import com.google.inject.servlet.ServletModule;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.security.FilterChainModule;
import org.sonatype.nexus.security.JwtSecurityFilter;

@Named
@Singleton
@FeatureFlag(name = "nexus.jwt.enabled")
public class JwtOutreachModule
  extends OutreachModule
{
  @Override
  protected ServletModule configureServletModule()
  {
    return new ServletModule()
    {
      protected void configureServlets()
      {
        serve("/service/outreach/*").with(OutreachServlet.class);
        filter("/service/outreach/*").through(JwtSecurityFilter.class);
      }
    };
  }

  @Override
  protected Module configureFilterChainModule()
  {
    return new FilterChainModule()
    {
      protected void configure()
      {
        // Lists nx-jwt ahead of nx-anonymous for every path under the outreach prefix.
        addFilterChain("/service/outreach/**", "nx-jwt", "nx-anonymous");
      }
    };
  }
}
