// Stand-in for the host (digest helpers): the host program is not served here.
package org.sonatype.nexus.util;

import java.nio.charset.StandardCharsets;

import com.google.common.hash.Hashing;

public final class DigesterUtils
{
  private DigesterUtils() {
  }

  /**
   * Hex SHA-1 digest of the UTF-8 bytes of the text.
   */
  public static String getSha1Digest(final String text) {
    return Hashing.sha1().hashString(text, StandardCharsets.UTF_8).toString();
  }
}
