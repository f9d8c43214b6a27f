// Stand-in for the host (base class of components): the host program is not served here.
package org.sonatype.sisu.goodies.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component with its own logger.
 */
public abstract class ComponentSupport
{
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
