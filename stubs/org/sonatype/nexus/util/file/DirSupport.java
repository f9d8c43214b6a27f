// Stand-in for the host (directory helpers): the host program is not served here.
package org.sonatype.nexus.util.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DirSupport
{
  private DirSupport() {
  }

  /**
   * Creates the directory and its missing parents.
   */
  public static void mkdir(final Path dir) throws IOException {
    Files.createDirectories(dir);
  }
}
