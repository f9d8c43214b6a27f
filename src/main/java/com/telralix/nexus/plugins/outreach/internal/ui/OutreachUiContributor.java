/*
 * Registers a single injected UI contributor whose behaviour comes entirely from
 * UiContributorSupport, bound to the outreach plugin.
 */
package com.telralix.nexus.plugins.outreach.internal.ui;

import com.telralix.nexus.plugins.outreach.OutreachPlugin;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.ui.contribution.UiContributorSupport;

/**
 * Expose plugin specific components
 */
@Named
@Singleton
public class OutreachUiContributor extends UiContributorSupport {

  @Inject
  public OutreachUiContributor(final OutreachPlugin owner) {
    // The injected plugin is passed up as the owner, so the inherited contribution logic is tied
    // to this plugin.
    super(owner);
  }
}
