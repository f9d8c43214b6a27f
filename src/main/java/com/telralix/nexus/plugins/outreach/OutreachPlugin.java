package com.telralix.nexus.plugins.outreach;

import com.google.common.base.Preconditions;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.sisu.EagerSingleton;
import org.sonatype.nexus.configuration.application.ApplicationDirectories;
import org.sonatype.nexus.plugin.PluginIdentity;
import org.sonatype.nexus.util.file.DirSupport;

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
    // The directory is the "outreach" subfolder of the application temporary directory, made
    // absolute so it does not depend on the working directory.
    tmpDir = new File(directories.getTemporaryDirectory(), TMP_DIR_NAME).getAbsoluteFile();
    // Created at construction, which the eager-singleton binding moves to startup.
    DirSupport.mkdir(tmpDir.toPath());
  }

  public File getTemporaryDirectory() {
    return tmpDir;
  }
}
