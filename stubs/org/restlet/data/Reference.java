// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.data;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reference of a request's resource, holding the encoded part below the resource URI.
 */
public class Reference
{
  private final String remainingPart;

  public Reference(final String remainingPart) {
    this.remainingPart = remainingPart;
  }

  public String getRemainingPart(final boolean decode, final boolean query) {
    String part = remainingPart;
    int mark = part.indexOf('?');
    if (!query && mark >= 0) {
      part = part.substring(0, mark);
    }
    try {
      return decode ? URLDecoder.decode(part.replace("+", "%2B"), "UTF-8") : part;
    }
    catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
