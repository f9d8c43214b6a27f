// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.data;

public class Request
{
  private final Reference resourceRef;

  private final ClientInfo clientInfo;

  public Request(final Reference resourceRef, final ClientInfo clientInfo) {
    this.resourceRef = resourceRef;
    this.clientInfo = clientInfo;
  }

  public Reference getResourceRef() {
    return resourceRef;
  }

  public ClientInfo getClientInfo() {
    return clientInfo;
  }
}
