// Stand-in for the host (event bus): the host program is not served here.
package org.sonatype.sisu.goodies.eventbus;

/**
 * Event bus that hands on to Guava's.
 */
public class EventBus
{
  private final com.google.common.eventbus.EventBus bus = new com.google.common.eventbus.EventBus();

  public void register(final Object handler) {
    bus.register(handler);
  }

  public void unregister(final Object handler) {
    bus.unregister(handler);
  }

  public void post(final Object event) {
    bus.post(event);
  }
}
