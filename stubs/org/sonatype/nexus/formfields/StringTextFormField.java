// Stand-in for the host (form fields): the host program is not served here.
package org.sonatype.nexus.formfields;

public class StringTextFormField
    implements FormField
{
  public StringTextFormField(final String id, final String label, final String helpText, final boolean required) {
    // this host shows no forms
  }
}
