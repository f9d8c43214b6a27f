/*
 * Mounts the outreach servlet under one path with session-based security when the
 * nexus.session.enabled flag is set. configure() installs two modules built by overridable hooks:
 * a servlet module that serves the path through SecurityFilter, and a filter chain module that
 * names nx-anonymous for it.
 */
package com.telralix.nexus.plugins.outreach.internal;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.servlet.ServletModule;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.app.FeatureFlag;
import org.sonatype.nexus.security.FilterChainModule;
import org.sonatype.nexus.security.SecurityFilter;

@Named
@Singleton
@FeatureFlag(name="nexus.session.enabled")
public class OutreachModule
  extends AbstractModule
{
  protected static final String MOUNT_POINT = "/service/outreach";

  /**
   * Both modules come from the hooks, so a subclass override replaces either binding.
   */
  @Override
  protected void configure() {
    install(configureServletModule());
    install(configureFilterChainModule());
  }

  protected ServletModule configureServletModule() {
    return new ServletModule()
    {
      @Override
      protected void configureServlets() {
        serve(MOUNT_POINT + "/*").with(OutreachServlet.class);
        filter(MOUNT_POINT + "/*").through(SecurityFilter.class);
      }
    };
  }

  protected Module configureFilterChainModule() {
    return new FilterChainModule()
    {
      @Override
      protected void configure() {
        addFilterChain(MOUNT_POINT + "/**", "nx-anonymous");
      }
    };
  }
}
