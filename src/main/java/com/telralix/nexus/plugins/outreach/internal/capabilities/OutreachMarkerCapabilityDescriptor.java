/*
 * Describes the marker capability: a fixed type id and name, no form fields, and flags that keep
 * it unexposed and hidden, so it has no configuration a user can edit.
 */
package com.telralix.nexus.plugins.outreach.internal.capabilities;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.capability.support.CapabilityDescriptorSupport;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;

/**
 * Marker for Outreach capability.
 *
 */
@Named(OutreachMarkerCapabilityDescriptor.TYPE_ID)
@Singleton
public class OutreachMarkerCapabilityDescriptor
    extends CapabilityDescriptorSupport
{
  /**
   * The same id appears in the Named annotation of both marker classes, which pairs this
   * descriptor with its capability.
   */
  public static final String TYPE_ID = "OutreachMarkerCapability";

  public static final CapabilityType TYPE = CapabilityType.capabilityType(TYPE_ID);

  @Override
  public CapabilityType type() {
    return TYPE;
  }

  @Override
  public String name() {
    return "Outreach";
  }

  /**
   * Marker hasn't any visible form fields.
   */
  @Override
  public List<FormField> formFields() {
    // The empty immutable list means this type has no settings to edit or to validate.
    return Collections.emptyList();
  }

  /**
   * Marker is not exposed.
   */
  @Override
  public boolean isExposed() {
    return false;
  }

  /**
   * Marker is hidden.
   */
  @Override
  public boolean isHidden() {
    return true;
  }
}
