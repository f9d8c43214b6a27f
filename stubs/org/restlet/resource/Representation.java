// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.resource;

import java.io.IOException;
import java.io.InputStream;

import org.restlet.data.MediaType;

public abstract class Representation
{
  private final MediaType mediaType;

  protected Representation(final MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public abstract InputStream getStream() throws IOException;
}
