// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.data;

/**
 * A language by its tag, such as "de-CH".
 */
public class Language
{
  private final String name;

  public Language(final String name) {
    this.name = name;
  }

  /**
   * The tag up to the first "-": "de" for "de-CH".
   */
  public String getPrimaryTag() {
    int dash = name.indexOf('-');
    return dash < 0 ? name : name.substring(0, dash);
  }
}
