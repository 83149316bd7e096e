// Stand-in for the host node runtime: runs the node's web server with the JDK's HttpServer.
package com.tibco.ep.dtm.webserver.delegate;

import com.kabira.platform.ManagedObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class WebServerDelegate {
    private static final WebServerDelegate DELEGATE = new WebServerDelegate();

    private HttpServer server;

    public static WebServerDelegate getWebServerDelegate() {
        return DELEGATE;
    }

    private static WebServer webServer() {
        return ManagedObject.extent(WebServer.class).iterator().next();
    }

    public boolean isWebServerEnabled() {
        return webServer().enabled;
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    /** Serves the deployed web services on the host and port of the node description. */
    public synchronized void startWebServer() throws WebServerException {
        WebServer webServer = webServer();
        try {
            server = HttpServer.create(new InetSocketAddress(webServer.host, webServer.port), 0);
        } catch (IOException e) {
            throw new WebServerException("Cannot listen on " + webServer.getUrl(true) + ": " + e);
        }
        server.createContext("/", exchange -> answer(webServer, exchange));
        server.start();
        webServer.state = WebServer.State.STARTED;
    }

    public synchronized void stopWebServer() {
        server.stop(0);
        server = null;
        webServer().state = WebServer.State.STOPPED;
    }

    /** 200 from the deployed web service whose base URL holds the path, else 404; counted before it is sent. */
    private static void answer(WebServer webServer, HttpExchange exchange) throws IOException {
        long begin = System.nanoTime();
        webServer.requestStarted();
        String path = exchange.getRequestURI().getPath();
        String webServiceName = null;
        for (WebService webService : ManagedObject.extent(WebService.class)) {
            if (webService.serves(path)) {
                webServiceName = webService.getName();
            }
        }
        int statusCode = webServiceName == null ? 404 : 200;
        byte[] body = ((webServiceName == null ? "Not found: " + path : webServiceName) + "\n").getBytes(StandardCharsets.UTF_8);
        webServer.requestAnswered(webServiceName, statusCode, (System.nanoTime() - begin) / 1000);
        exchange.sendResponseHeaders(statusCode, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
