/*
 * Names the outreach welcome path as the single URI exempted from the content security policy,
 * contributed as a named singleton so the Nexus CSP support can collect it.
 */
package com.telralix.nexus.plugins.outreach.internal.rest;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.content.csp.ContentSecurityPolicyExclusion;

/**
 * Excludes the welcome page from the content security policy.
 */
@Named
@Singleton
public class OutreachContentSecurityPolicyExclusions
    implements ContentSecurityPolicyExclusion
{
  @Override
  public List<String> getExcludedPaths()
  {
    return Collections.singletonList("/service/local/outreach/welcome/");
  }
}
