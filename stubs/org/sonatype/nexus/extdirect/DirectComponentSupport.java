// Stand-in for the host (Ext.Direct): the host program is not served here.
package org.sonatype.nexus.extdirect;

import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Base of Ext.Direct actions.
 */
public abstract class DirectComponentSupport
    extends ComponentSupport
{
}
