// Stand-in for the host node runtime: a node that loads its description, runs its notifiers and
// reads admin commands, one a line, from standard input. Run as: host.Node <node description file>
package host;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.component.Notifier;
import com.kabira.platform.ktvmadmin.engine.EngineRecord;
import com.kabira.platform.ktvmadmin.engine.State;
import com.kabira.platform.management.Target;
import com.tibco.ep.dtm.webserver.delegate.WebServer;
import com.tibco.ep.dtm.webserver.delegate.WebServerDelegate;
import com.tibco.ep.dtm.webserver.delegate.WebService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Node {
    private final List<Notifier> notifiers = new ArrayList<>();

    /** Creates the node's objects, in the description's order, then initializes its notifiers. */
    public Node(Properties description) throws ReflectiveOperationException {
        System.setProperty("com.kabira.platform.node.name", description.getProperty("name"));
        new WebServer(description);
        for (String engine : description.getProperty("engines").split(",")) {
            new EngineRecord(engine, State.valueOf(description.getProperty("engine." + engine)));
        }
        for (String service : description.getProperty("services").split(",")) {
            String key = "service." + service + ".";
            new WebService(service, description.getProperty(key + "engine"), description.getProperty(key + "fragment"),
                    Boolean.parseBoolean(description.getProperty(key + "apiDocs")));
        }
        for (String notifierClass : description.getProperty("notifiers").split(",")) {
            Notifier notifier = (Notifier) Class.forName(notifierClass).getDeclaredConstructor().newInstance();
            notifier.preConfigurationInitialize();
            notifiers.add(notifier);
        }
    }

    /** Terminates the notifiers, stops the web server if it runs and deletes the node's objects. */
    public void terminate() {
        notifiers.forEach(Notifier::postConfigurationTerminate);
        WebServerDelegate webServerDelegate = WebServerDelegate.getWebServerDelegate();
        if (webServerDelegate.isRunning()) {
            webServerDelegate.stopWebServer();
        }
        for (Class<? extends ManagedObject> type : List.of(WebServer.class, EngineRecord.class, WebService.class)) {
            ManagedObject.extent(type).forEach(ManagedObject::delete);
        }
    }

    public static void main(String[] args) throws Exception {
        Properties description = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
            description.load(reader);
        }
        Node node = new Node(description);
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
        for (String line = commands.readLine(); line != null; line = commands.readLine()) {
            if (!line.isBlank()) {
                Target.execute(line, System.out);
            }
        }
        node.terminate();
    }
}
