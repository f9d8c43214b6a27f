// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException
    extends Exception
{
  private final Status status;

  public ResourceException(final Status status, final String description) {
    super(description);
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }
}
