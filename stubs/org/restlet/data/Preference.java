// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.data;

public class Preference<T>
{
  private final T metadata;

  public Preference(final T metadata) {
    this.metadata = metadata;
  }

  public T getMetadata() {
    return metadata;
  }
}
