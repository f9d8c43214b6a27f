// Stand-in for the host (form fields): the host program is not served here.
package org.sonatype.nexus.formfields;

/**
 * A field of a capability's form; this host shows no forms.
 */
public interface FormField
{
}
