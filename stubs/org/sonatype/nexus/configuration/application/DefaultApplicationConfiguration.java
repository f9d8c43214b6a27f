// Stand-in for the host (application directories and configuration): the host program is not served here.
package org.sonatype.nexus.configuration.application;

import java.io.File;

/**
 * Directories below the host's work folder; the temporary directory is {@code <work>/tmp}.
 */
public class DefaultApplicationConfiguration
    implements ApplicationConfiguration, ApplicationDirectories
{
  private final File workDirectory;

  public DefaultApplicationConfiguration(final File workDirectory) {
    this.workDirectory = workDirectory;
  }

  @Override
  public File getTemporaryDirectory() {
    return new File(workDirectory, "tmp");
  }
}
