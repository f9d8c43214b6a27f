// Stand-in for the host (application configuration): the host program is not served here.
package org.sonatype.nexus.configuration.application;

import java.io.File;

public interface ApplicationConfiguration
{
  File getTemporaryDirectory();
}
