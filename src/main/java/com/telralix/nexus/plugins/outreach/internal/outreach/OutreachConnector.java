package com.telralix.nexus.plugins.outreach.internal.outreach;

import com.google.common.base.Preconditions;
import com.telralix.nexus.plugins.outreach.OutreachPlugin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.sonatype.nexus.apachehttpclient.Hc4Provider;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Connector for low level web communication with the outreach backend.
 */
@Named
public class OutreachConnector
    extends ComponentSupport
{

  private final OutreachPlugin plugin;

  private final Hc4Provider hc4Provider;

  @Inject
  public OutreachConnector(final OutreachPlugin plugin, final Hc4Provider hc4Provider) {
    this.plugin = Preconditions.checkNotNull(plugin);
    this.hc4Provider = Preconditions.checkNotNull(hc4Provider);
  }

  /**
   * A new client is obtained for every request.
   */
  private HttpClient client() {
    return hc4Provider.createHttpClient();
  }

  /**
   * Non-static so the temporary file goes to the plugin's temporary directory.
   */
  public class Response
  {
    private final StatusLine statusLine;

    private DateTime lastModified;

    private File file;

    Response(final HttpResponse response) throws IOException {
      statusLine = response.getStatusLine();

      // if it was successful save it to a tmp file, otherwise just return the status line
      Header header = response.getFirstHeader("last-modified");

      if (header != null) {
        // DateUtils returns null for an unparsable header, which leaves lastModified null.
        Date date = DateUtils.parseDate(header.getValue());

        if (date != null) {
          lastModified = new DateTime(date);
        }
      }

      if (response.getEntity() != null) {
        try {
          // always consume content since http client complains about thread saftey if not
          // and possibly starts discarding http clients thus leaking sockets
          if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
            // write to tmp file
            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(getFile()))) {
              // Only a 200 body is written to the file; for any other status the content is just
              // consumed.
              response.getEntity().writeTo(output);
            }
          }
        }
        finally {
          // Runs even if writing fails, so the entity is always fully consumed.
          EntityUtils.consume(response.getEntity());
        }
      }
    }

    public DateTime lastModified() {
      return lastModified;
    }

    /**
     * Returns temporary file, will be created if not already done. The file is never checked, could be anything based
     * on the Response object.
     */
    public File getFile() {
      // The name is fixed on the first call, so the constructor's write and later callers see the
      // same file.
      if (file == null) {
        file = new File(plugin.getTemporaryDirectory(), createFileName());
      }

      return file;
    }

    /**
     * Creates a tmp file name.
     *
     * @return the file name
     */
    private String createFileName() {
      // 32 hex digits plus ".tmp", 36 characters in all: a random UUID without its four dashes.
      return UUID.randomUUID().toString().replace("-", "") + ".tmp";
    }

    public StatusLine getStatusLine() {
      return statusLine;
    }

    public boolean isSuccess() {
      // Any 2xx status counts as success.
      return statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300;
    }
  }

  public Response head(final String url) throws IOException {
    final HttpHead head = new HttpHead(url);

    return new Response(client().execute(head));
  }

  public Response get(final String url) throws IOException {
    final HttpGet get = new HttpGet(url);

    return new Response(client().execute(get));
  }

}
