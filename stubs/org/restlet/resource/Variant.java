// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.resource;

import org.restlet.data.MediaType;

public class Variant
{
  private final MediaType mediaType;

  public Variant(final MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public MediaType getMediaType() {
    return mediaType;
  }
}
