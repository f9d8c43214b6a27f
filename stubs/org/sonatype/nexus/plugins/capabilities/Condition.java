// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.plugins.capabilities;

public interface Condition
{
  boolean isSatisfied();

  Condition bind();

  Condition release();

  String explainSatisfied();

  String explainUnsatisfied();
}
