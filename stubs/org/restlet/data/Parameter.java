// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.data;

/**
 * A named value, such as a header.
 */
public class Parameter
{
  private final String name;

  private final String value;

  public Parameter(final String name, final String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
