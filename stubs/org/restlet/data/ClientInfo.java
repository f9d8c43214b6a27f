// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet.data;

import java.util.List;

public class ClientInfo
{
  private final List<Preference<Language>> acceptedLanguages;

  public ClientInfo(final List<Preference<Language>> acceptedLanguages) {
    this.acceptedLanguages = acceptedLanguages;
  }

  public List<Preference<Language>> getAcceptedLanguages() {
    return acceptedLanguages;
  }
}
