// Stand-in for the host (form fields): the host program is not served here.
package org.sonatype.nexus.formfields;

public class CheckboxFormField
    implements FormField
{
  public CheckboxFormField(final String id, final String label, final String helpText, final boolean required) {
    // this host shows no forms
  }
}
