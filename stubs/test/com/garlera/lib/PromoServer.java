// Replacement for the cross-promotion server, which can't be had: a loopback HTTP file server
// (JDK com.sun.net.httpserver) that serves the files under stubs/promo by request path, 404 for a
// missing one. start() points the code's fixed host at it through the JVM properties
// http.proxyHost and http.proxyPort, which are read on each connection.
package com.garlera.lib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

final class PromoServer {
  private static HttpServer s_server;

  /** Starts the server unless it runs already. */
  static void start() throws IOException {
    if (s_server != null) {
      return;
    }
    s_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    s_server.createContext("/", PromoServer::serve);
    s_server.start();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(s_server.getAddress().getPort()));
  }

  /** Stops the server; the proxy setting stays, so connections are refused. */
  static void stop() {
    s_server.stop(0);
    s_server = null;
  }

  private static void serve(HttpExchange exchange) throws IOException {
    File file = new File("stubs/promo", exchange.getRequestURI().getPath());
    if (file.isFile()) {
      byte[] body = Files.readAllBytes(file.toPath());
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    } else {
      exchange.sendResponseHeaders(404, -1);
    }
    exchange.close();
  }
}
