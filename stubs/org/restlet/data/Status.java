// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.data;

public final class Status
{
  public static final Status SUCCESS_OK = new Status(200);

  public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400);

  public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404);

  private final int code;

  private Status(final int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
