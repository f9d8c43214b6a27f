// Stand-in for the host (event subscribers): the host program is not served here.
package org.sonatype.nexus.events;

/**
 * Marks a component whose subscriptions the host registers on the event bus.
 */
public interface EventSubscriber
{
}
