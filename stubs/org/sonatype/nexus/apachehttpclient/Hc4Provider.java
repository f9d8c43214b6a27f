// Stand-in for the host (HTTP client provider): the host program is not served here.
package org.sonatype.nexus.apachehttpclient;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Provides real Apache HttpClient 4 clients.
 */
public class Hc4Provider
{
  public HttpClient createHttpClient() {
    return HttpClients.createDefault();
  }
}
