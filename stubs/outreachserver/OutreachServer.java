// Stand-in for the remote outreach server, which cannot be had here.
package outreachserver;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Serves a folder over HTTP on 127.0.0.1, GET and HEAD with Last-Modified, so that a page bundle is
 * the zip {@code <folder>/<edition>/<version>/<language>/<user>}. Arguments: the folder and the
 * port (default 8082).
 */
public class OutreachServer
{
  public static void main(final String[] args) throws Exception {
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8082;
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    ResourceHandler handler = new ResourceHandler();
    handler.setResourceBase(new File(args[0]).getAbsolutePath());
    handler.setDirectoriesListed(false);
    server.setHandler(handler);
    server.start();
    server.join();
  }
}
