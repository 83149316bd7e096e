/*
 * Runs each admin command of the "web" target as a typed line and checks the printed text and the
 * HTTP answers of a live node. Each test first calls start, which loads the sample node
 * description, points the web server at a free port and builds a Node whose configuration load
 * registers the target. Then run feeds one command line to Target.execute and returns everything
 * it printed, and get sends one HTTP request to the node and returns the status code. The helpers
 * row and error cut one web service out of a listing and build an expected failure line. The
 * @AfterEach method terminates whichever node the test built last, so a test that restarts the
 * node with changed keys must terminate the first one itself.
 */
package com.tibco.ep.dtm.administration.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kabira.platform.management.Target;
import host.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each job of the web target, run as typed commands on a node started from the sample description.
 */
class WebTargetTest {
    /**
     * Replaced on each start call; terminate acts only on the latest value.
     */
    private Node node;
    private String url;

    /** Starts a node on the sample description with a free port; changes are key, value pairs, a null value removes the key. */
    private void start(String... changes) throws Exception {
        // The description is read from a path relative to the working directory, so the tests must
        // run from the project root.
        Properties description = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of("stubs/node.properties"));
             ServerSocket socket = new ServerSocket(0)) {
            description.load(reader);
            description.setProperty("webserver.port", String.valueOf(socket.getLocalPort()));
            url = "http://localhost:" + socket.getLocalPort();
        }
        // Changes come in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
        // changes[i + 1]. For example, start("engine.engine1", "Stopped") replaces a value, and
        // start("webserver.oidcRealm", null) drops the key, as if the description never had it.
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null) {
                description.remove(changes[i]);
            } else {
                description.setProperty(changes[i], changes[i + 1]);
            }
        }
        // Built after the changes, so the node sees only the final description, including the port
        // chosen above.
        node = new Node(description);
    }

    /**
     * Runs even where the test already terminated this node, as
     * registeredOnConfigurationLoadAndUnregisteredOnTerminate does, so terminate then runs twice
     * on the same node.
     */
    @AfterEach
    void terminate() {
        node.terminate();
    }

    private static String run(String command) {
        // The stream flushes on each println, so out holds the whole result once execute returns.
        // An empty result means the command succeeded and printed no row; a failure prints one
        // "Error: " line.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Target.execute(command, new PrintStream(out, true));
        return out.toString();
    }

    private int get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url + path).toURL().openConnection();
        try {
            // HttpURLConnection reports 4xx codes here rather than throwing, so a 404 can be
            // asserted. With no listener on the port, the connection attempt throws an IOException
            // instead, which stopsWebServerAndWebServices expects.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /** The display row of one web service, without its blank line. */
    private static String row(String display, String webServiceName) {
        // Each row ends with a blank line, so splitting on "\n\n" gives one element per row,
        // without that blank line. For example, "Web Service Name = app\n...\nStatus =
        // STARTED\n\nWeb Service Name = orders\n...\n\n" splits into two rows, because split drops
        // the trailing empty string.
        for (String row : display.split("\n\n")) {
            // The "\n" after the name keeps "app" from matching a row of a longer name that starts
            // with it.
            if (row.startsWith("Web Service Name = " + webServiceName + "\n")) {
                return row;
            }
        }
        // An empty result lets assertEquals report the whole mismatch rather than fail with a
        // NullPointerException.
        return "";
    }

    private static String error(String pattern, Object... arguments) {
        // Formats the bundle pattern with the same arguments the target is expected to use. The
        // "Error: " prefix and the line end make the result equal the target's whole output for a
        // failed command.
        return "Error: " + MessageFormat.format(pattern, arguments) + "\n";
    }

    @Test
    void registeredOnConfigurationLoadAndUnregisteredOnTerminate() throws Exception {
        start();
        // The sample description names the node A, so its web server's service name is http.A.
        assertTrue(run("display web").startsWith("Service Name = http.A\n"));
        node.terminate();
        // Terminating the node unregisters the target, so execute can no longer find "web".
        assertTrue(run("display web").startsWith("Error: unknown target"));
    }

    @Test
    void displaysWebServerAndWebServices() throws Exception {
        start();
        // One row of five cells followed by its blank line. Before start web, the status is
        // STOPPED and no web service is listed.
        assertEquals("Service Name = http.A\nNetwork Address = " + url + "\nWeb Help UI Address = " + url
                + "/helpui\nStatus = STOPPED\nWeb Services = \n\n", run("display web"));
        run("start web");
        run("start web --type=webservice --name=app");
        // Exactly two requests reach the server: /app answers 200 and /none, which no started
        // service holds, answers 404. The counts below follow: 2 requests, one 2xx and one 4xx.
        assertEquals(200, get("/app"));
        assertEquals(404, get("/none"));
        String detailed = run("display web --detailed=true");
        assertTrue(detailed.contains("Status = STARTED\nWeb Services = app\nNumber of Requests = 2\n"), detailed);
        assertTrue(detailed.contains("2xx Response Status = 1\nNumber of Requests with 3xx Response Status = 0\n"
                + "Number of Requests with 4xx Response Status = 1\n"), detailed);

        String app = "Web Service Name = app\nEngine = engine1\nBase URL = " + url
                + "/app\nAuthentication Realm = sso\nDocumentation Endpoint = \nStatus = STARTED";
        // Only the /app request is counted under app, so its 2xx count is 1. The /none request
        // went to no service and appears only in the server-wide counts.
        assertTrue(run("display web --type=webservice --name=app --detailed=true").startsWith(app
                + "\nNumber of Requests with 1xx Response Status = 0\nNumber of Requests with 2xx Response Status = 1\n"));
        String all = run("display web --type=webservice");
        // Four rows: one for each web service of the sample description, whether or not it was
        // started.
        assertEquals(4, all.split("\n\n").length);
        assertEquals(app, row(all, "app"));
        // orders was never started, so its base URL and its realm are empty.
        assertEquals("Web Service Name = orders\nEngine = engine2\nBase URL = \nAuthentication Realm = \n"
                + "Documentation Endpoint = \nStatus = STOPPED", row(all, "orders"));
    }

    @Test
    void startsWebServerAndWebServices() throws Exception {
        start();
        // Successful start and stop commands print nothing, so "" is their expected output.
        assertEquals("", run("start web"));
        assertEquals("", run("start web --type=webservice --name=admin"));
        // A path below the base URL is served by the same web service.
        assertEquals(200, get("/admin/status"));
        // Starting admin did not start app, so the running server answers /app with 404.
        assertEquals(404, get("/app"));
        assertEquals("Web Service Name = admin\nEngine = engine1\nBase URL = " + url + "/admin\nAuthentication Realm = local\n"
                + "Documentation Endpoint = " + url + "/admin/api-docs\nStatus = STARTED",
                row(run("display web --type=webservice --name=admin"), "admin"));
        // orders is skipped: its own engine is stopped.
        assertEquals("", run("start web --type=webservice"));
        // Starting a server that already runs is also quiet.
        assertEquals("", run("start web"));
        assertTrue(run("display web").contains("Status = STARTED\nWeb Services = admin,app,oidc\n"));
    }

    @Test
    void stopsWebServerAndWebServices() throws Exception {
        start();
        run("start web");
        run("start web --type=webservice");
        assertEquals(200, get("/app"));
        assertEquals(200, get("/admin"));
        // Stopping one service leaves the server running: /app now answers 404 instead of failing
        // to connect.
        assertEquals("", run("stop web --type=webservice --name=app"));
        assertEquals(404, get("/app"));
        assertTrue(run("display web").contains("Web Services = admin,oidc\n"));
        assertEquals("", run("stop web --type=webservice"));
        assertTrue(run("display web").contains("Web Services = \n"));
        // Stopping resets the counts, by name and all.
        String all = run("display web --type=webservice --detailed=true");
        // After the stop by name and the stop of all, no service shows STARTED or keeps its
        // earlier 2xx count.
        assertTrue(!all.contains("STARTED") && !all.contains("2xx Response Status = 1"), all);
        assertEquals("", run("stop web"));
        // A second stop of the already stopped server still prints nothing.
        assertEquals("", run("stop web"));
        assertTrue(run("display web").contains("Status = STOPPED\n"));
        // With the server stopped, nothing listens on the port, so get throws.
        assertThrows(IOException.class, () -> get("/admin"));
    }

    @Test
    void wrongWebServerNameOrUnknownWebServiceFails() throws Exception {
        start();
        assertTrue(run("display web --name=http.A").startsWith("Service Name = http.A\n"));
        for (String command : List.of("display", "start", "stop")) {
            // The pattern takes the typed name first and the node's actual service name second.
            // The same error holds for display, start and stop.
            assertEquals(error(WebMessageBundle.WEB_SERVER_NAME_INCORRECT_ERROR, "http.B", "http.A"),
                    run(command + " web --name=http.B"));
            assertEquals(error(WebMessageBundle.WEB_SERVICE_NOT_FOUND_ERROR, "none"),
                    run(command + " web --type=webservice --name=none"));
        }
    }

    @Test
    void disabledWebServerFailsToStartAndDisabledWebUIHasNoAddress() throws Exception {
        // Both keys are replaced with "false" before the node is built.
        start("webserver.enabled", "false", "webserver.webUI", "false");
        assertEquals(error(WebMessageBundle.WEB_DISABLE_ERROR), run("start web"));
        assertTrue(run("display web").contains("Web Help UI Address = \n"));
    }

    @Test
    void webServicesStartOnlyWithStartedEngines() throws Exception {
        start();
        // orders belongs to engine2, which the sample description leaves stopped, so starting it
        // by name fails with its name as the argument.
        assertEquals(error(WebMessageBundle.NO_STARTED_FRAGMENT_ERROR, "orders"),
                run("start web --type=webservice --name=orders"));
        node.terminate();
        // Rebuilds the node with engine1 stopped, after terminating the first node so that only
        // one node exists.
        start("engine.engine1", "Stopped");
        assertEquals(error(WebMessageBundle.NO_STARTED_FRAGMENT_ERROR, "app"),
                run("start web --type=webservice --name=app"));
        run("start web --type=webservice");
        // The start of all services skips app and orders without printing an error. admin and oidc
        // still start, as this assertion shows.
        assertTrue(run("display web").contains("Web Services = admin,oidc\n"));
    }

    @Test
    void oidcRules() throws Exception {
        start();
        // Starting oidc alone is refused while no other service runs; the message takes no
        // argument.
        assertEquals(error(WebMessageBundle.START_OIDC_WEB_SERVICE_ERROR), run("start web --type=webservice --name=oidc"));
        run("start web --type=webservice");
        // Once the other services have started, starting oidc by name is quiet.
        assertEquals("", run("start web --type=webservice --name=oidc"));
        // Stopping oidc is refused with the arguments "sso" and "app": app, whose realm is sso, is
        // still running.
        assertEquals(error(WebMessageBundle.STOP_OIDC_WEB_SERVICE_ERROR, "sso", "app"),
                run("stop web --type=webservice --name=oidc"));
        node.terminate();
        // Without the oidcRealm key, the start of all services leaves oidc out and starts admin
        // and app.
        start("webserver.oidcRealm", null);
        run("start web --type=webservice");
        assertTrue(run("display web").contains("Web Services = admin,app\n"));
    }
}
