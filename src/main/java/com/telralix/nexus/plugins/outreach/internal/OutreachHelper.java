/*
 * Answers whether outreach is on by asking the capability registry whether the management
 * capability is disabled.
 */
package com.telralix.nexus.plugins.outreach.internal;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.outreach.internal.capabilities.OutreachManagementCapability;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;

/**
 * Tells whether outreach is enabled.
 */
@Named
@Singleton
public class OutreachHelper
{
  private final CapabilityRegistry capabilities;

  @Inject
  public OutreachHelper(final CapabilityRegistry capabilities) {
    // A null registry fails here at construction rather than on the first isEnabled call.
    this.capabilities = Preconditions.checkNotNull(capabilities);
  }

  /**
   * Enabled while the management capability is not disabled.
   */
  public boolean isEnabled() {
    return !OutreachManagementCapability.isDisabled(capabilities);
  }
}
