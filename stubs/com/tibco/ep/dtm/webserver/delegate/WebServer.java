// Stand-in for the host node runtime: the node's web server settings, state and request statistics.
package com.tibco.ep.dtm.webserver.delegate;

import com.kabira.platform.LockMode;
import com.kabira.platform.ManagedObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public final class WebServer extends ManagedObject {

    public enum State {
        STOPPED,
        STARTED
    }

    /** Status classes 1xx to 5xx, in that order. */
    public enum ResponseStatus {
        INFORMATIONAL,
        SUCCESSFUL,
        REDIRECTS,
        CLIENT_ERRORS,
        SERVER_ERRORS
    }

    private final String name;
    final boolean enabled;
    final String host;
    final int port;
    private final boolean webUIEnabled;
    private final String defaultRealm;
    private final Optional<String> oidcRealm;
    private final Map<String, String> realms = new LinkedHashMap<>();
    State state = State.STOPPED;

    private final Map<ResponseStatus, Map<String, Long>> serviceRequests = new EnumMap<>(ResponseStatus.class);
    private final long[] statusRequests = new long[ResponseStatus.values().length];
    private long requests;
    private long microsHandling;
    private int active;

    /** The web server of the node description's webserver.* and service.*.realm keys. */
    public WebServer(Properties description) {
        name = description.getProperty("name");
        enabled = Boolean.parseBoolean(description.getProperty("webserver.enabled"));
        host = description.getProperty("webserver.host");
        port = Integer.parseInt(description.getProperty("webserver.port"));
        webUIEnabled = Boolean.parseBoolean(description.getProperty("webserver.webUI"));
        defaultRealm = description.getProperty("webserver.defaultRealm");
        oidcRealm = Optional.ofNullable(description.getProperty("webserver.oidcRealm"));
        for (String service : description.getProperty("services").split(",")) {
            String realm = description.getProperty("service." + service + ".realm");
            if (realm != null) {
                realms.put(service, realm);
            }
        }
        for (ResponseStatus status : ResponseStatus.values()) {
            serviceRequests.put(status, new HashMap<>());
        }
    }

    /** The web server of the node of that name, or null. */
    public static WebServer getWebServer(String name, LockMode lockMode) {
        for (WebServer webServer : ManagedObject.extent(WebServer.class)) {
            if (webServer.name.equals(name)) {
                return webServer;
            }
        }
        return null;
    }

    public State getState() {
        return state;
    }

    public String getServiceName() {
        return "http." + name;
    }

    /** The stand-in has one address whatever is asked. */
    public String getUrl(boolean external) {
        return "http://" + host + ":" + port;
    }

    public boolean getWebUIEnabled() {
        return webUIEnabled;
    }

    public String getWebDefaultAuthenticationRealm() {
        return defaultRealm;
    }

    public Optional<String> getOIDCRealmName() {
        return oidcRealm;
    }

    /** Web service name to its authentication realm. */
    public Map<String, String> getWebServiceAuthenticationRealmMap() {
        return realms;
    }

    /** Each status class to the count of answers of that class, by web service name. */
    public synchronized Map<ResponseStatus, Map<String, Long>> getWebServicesRequestMap() {
        Map<ResponseStatus, Map<String, Long>> copy = new EnumMap<>(ResponseStatus.class);
        serviceRequests.forEach((status, counts) -> copy.put(status, new HashMap<>(counts)));
        return copy;
    }

    public synchronized void resetWebServicesRequestStatistic(String webServiceName) {
        serviceRequests.values().forEach(counts -> counts.remove(webServiceName));
    }

    public synchronized Map<String, Integer> getWebServerStatistics() {
        Map<String, Integer> statistics = new LinkedHashMap<>();
        statistics.put("Number of Requests", (int) requests);
        statistics.put("Number of Requests Currently Active", active);
        statistics.put("Mean Time Spent Handling Requests (in us)", requests == 0 ? 0 : (int) (microsHandling / requests));
        // The stand-in serves no request asynchronously.
        statistics.put("Total Number of Asynchronous Requests", 0);
        statistics.put("Currently Waiting Asynchronous Requests", 0);
        for (ResponseStatus status : ResponseStatus.values()) {
            statistics.put("Number of Requests with " + (status.ordinal() + 1) + "xx Response Status", (int) statusRequests[status.ordinal()]);
        }
        return statistics;
    }

    synchronized void requestStarted() {
        active++;
    }

    /** Counts an answer; webServiceName is null where no web service answered. */
    synchronized void requestAnswered(String webServiceName, int statusCode, long micros) {
        ResponseStatus status = ResponseStatus.values()[statusCode / 100 - 1];
        active--;
        requests++;
        microsHandling += micros;
        statusRequests[status.ordinal()]++;
        if (webServiceName != null) {
            serviceRequests.get(status).merge(webServiceName, 1L, Long::sum);
        }
    }
}
