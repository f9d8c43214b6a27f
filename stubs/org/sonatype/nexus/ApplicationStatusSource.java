// Stand-in for the host (application status): the host program is not served here.
package org.sonatype.nexus;

/**
 * Edition and version of the running host.
 */
public class ApplicationStatusSource
{
  private final SystemStatus systemStatus;

  public ApplicationStatusSource(final String editionShort, final String version) {
    this.systemStatus = new SystemStatus(editionShort, version);
  }

  public SystemStatus getSystemStatus() {
    return systemStatus;
  }

  public static class SystemStatus
  {
    private final String editionShort;

    private final String version;

    SystemStatus(final String editionShort, final String version) {
      this.editionShort = editionShort;
      this.version = version;
    }

    public String getEditionShort() {
      return editionShort;
    }

    public String getVersion() {
      return version;
    }
  }
}
