// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.resource;

import java.io.InputStream;

import org.restlet.data.MediaType;

public class InputRepresentation
    extends Representation
{
  private final InputStream stream;

  private final long size;

  public InputRepresentation(final InputStream stream, final MediaType mediaType, final long size) {
    super(mediaType);
    this.stream = stream;
    this.size = size;
  }

  @Override
  public InputStream getStream() {
    return stream;
  }

  /**
   * Size in bytes, or -1 when unknown.
   */
  public long getSize() {
    return size;
  }
}
