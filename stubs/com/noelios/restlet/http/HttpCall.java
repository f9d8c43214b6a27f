// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package com.noelios.restlet.http;

import org.restlet.data.Parameter;
import org.restlet.util.Series;

public class HttpCall
{
  private final Series<Parameter> responseHeaders = new Series<>();

  public Series<Parameter> getResponseHeaders() {
    return responseHeaders;
  }
}
