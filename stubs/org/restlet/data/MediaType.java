// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.data;

public final class MediaType
{
  public static final MediaType TEXT_HTML = new MediaType("text/html");

  public static final MediaType TEXT_CSS = new MediaType("text/css");

  public static final MediaType APPLICATION_JSON = new MediaType("application/json");

  private final String name;

  private MediaType(final String name) {
    this.name = name;
  }

  public static MediaType valueOf(final String name) {
    return new MediaType(name);
  }

  public String getName() {
    return name;
  }
}
