// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.util;

import java.util.ArrayList;

import org.restlet.data.Parameter;

/**
 * Named values in order, such as headers.
 */
public class Series<T extends Parameter>
    extends ArrayList<Parameter>
{
  public boolean add(final String name, final String value) {
    return add(new Parameter(name, value));
  }
}
