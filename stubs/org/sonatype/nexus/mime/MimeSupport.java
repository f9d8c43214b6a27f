// Stand-in for the host (MIME support): the host program is not served here.
package org.sonatype.nexus.mime;

import java.net.URLConnection;

public class MimeSupport
{
  /**
   * The rules source's type for the path, else a guess from the file name, else
   * application/octet-stream.
   */
  public String guessMimeTypeFromPath(final MimeRulesSource source, final String path) {
    String type = source.getRuleForPath(path);
    if (type == null) {
      type = URLConnection.guessContentTypeFromName(path);
    }
    return type == null ? "application/octet-stream" : type;
  }
}
