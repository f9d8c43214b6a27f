/*
 * Identifies the plugin by its group and artifact ids. When the injector eagerly builds this
 * singleton, it also prepares an "outreach" folder under the application temporary directory. The
 * folder path is resolved once and the folder is created in the constructor, so
 * getTemporaryDirectory can hand it out without further checks.
 */
package com.telralix.nexus.plugins.outreach;

import com.google.common.base.Preconditions;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.sisu.EagerSingleton;
import org.sonatype.nexus.configuration.application.ApplicationDirectories;
import org.sonatype.nexus.plugin.PluginIdentity;
import org.sonatype.nexus.util.file.DirSupport;

/**
 * Outreach plugin access.
 */
@Named
@EagerSingleton
public class OutreachPlugin
    extends PluginIdentity
{
  public static final String GROUP_ID = "com.telralix.nexus.plugins";

  public static final String ARTIFACT_ID = "nexus-outreach-plugin";

  private static final String TMP_DIR_NAME = "outreach";

  private File tmpDir;

  @Inject
  public OutreachPlugin(final ApplicationDirectories directories) throws Exception {
    super(GROUP_ID, ARTIFACT_ID);
    Preconditions.checkNotNull(directories);
    // Absolute, so later file operations do not depend on the process working directory.
    this.tmpDir = new File(directories.getTemporaryDirectory(), TMP_DIR_NAME).getAbsoluteFile();

    // Ensure the temporary directory is created
    DirSupport.mkdir(tmpDir.toPath());
  }

  /**
   * Access to temporary directory withing nexus.
   */
  public File getTemporaryDirectory() {
    return tmpDir;
  }
}
