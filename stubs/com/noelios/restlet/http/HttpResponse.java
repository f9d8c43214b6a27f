// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package com.noelios.restlet.http;

import org.restlet.data.Response;

public class HttpResponse
    extends Response
{
  private final HttpCall httpCall = new HttpCall();

  public HttpCall getHttpCall() {
    return httpCall;
  }
}
