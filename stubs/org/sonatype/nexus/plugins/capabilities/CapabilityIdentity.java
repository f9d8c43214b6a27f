// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities;

/**
 * Identity of a stored capability.
 */
public final class CapabilityIdentity
{
}
