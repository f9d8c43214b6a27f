package com.telralix.nexus.plugins.outreach.internal.rest;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.content.csp.ContentSecurityPolicyExclusion;

@Named
@Singleton
public class OutreachContentSecurityPolicyExclusions
    implements ContentSecurityPolicyExclusion
{
  @Override
  public List<String> getExcludedPaths() {
    // Only the welcome pages are exempt from the content security policy.
    return Collections.singletonList("/service/local/outreach/welcome/");
  }
}
