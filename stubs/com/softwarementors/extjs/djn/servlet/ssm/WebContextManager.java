// Stand-in for the host (Ext.Direct): the host program is not served here.
package com.softwarementors.extjs.djn.servlet.ssm;

import javax.servlet.http.HttpServletRequest;

/**
 * The web context of the Ext.Direct call that the current thread serves.
 */
public final class WebContextManager
{
  private static final ThreadLocal<WebContextManager> CURRENT = new ThreadLocal<>();

  private final HttpServletRequest request;

  private WebContextManager(final HttpServletRequest request) {
    this.request = request;
  }

  public static WebContextManager get() {
    return CURRENT.get();
  }

  /**
   * Host side: binds the request to the current thread for the call; null unbinds.
   */
  public static void bind(final HttpServletRequest request) {
    CURRENT.set(request == null ? null : new WebContextManager(request));
  }

  public HttpServletRequest getRequest() {
    return request;
  }
}
