// Stand-in for the host (shutdown events): the host program is not served here.
package org.sonatype.nexus.proxy.events;

/**
 * Posted when the host has stopped, after {@link NexusStoppingEvent}.
 */
public class NexusStoppedEvent
{
}
