// Stand-in for the host (capabilities): the host program is not served here.
package org.sonatype.nexus.capability.support;

import java.util.Map;

import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * A capability with its configuration of type C.
 */
public abstract class CapabilitySupport<C>
    extends ComponentSupport
{
  protected abstract C createConfig(Map<String, String> properties) throws Exception;

  /**
   * Always satisfied, unless the capability says otherwise.
   */
  public Condition activationCondition() {
    return new Condition()
    {
      public boolean isSatisfied() {
        return true;
      }

      public Condition bind() {
        return this;
      }

      public Condition release() {
        return this;
      }

      public String explainSatisfied() {
        return "Always satisfied";
      }

      public String explainUnsatisfied() {
        return "Never unsatisfied";
      }
    };
  }
}
