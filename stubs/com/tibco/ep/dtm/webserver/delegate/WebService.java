// Stand-in for the host node runtime: a web service of the node description and its deployment.
package com.tibco.ep.dtm.webserver.delegate;

import com.kabira.platform.LockMode;
import com.kabira.platform.ManagedObject;

import java.util.Optional;

public final class WebService extends ManagedObject {
    private final String name;
    private final String engineName;
    private final String fragmentType;
    private final boolean hasAPIDocs;
    private boolean deployed;
    private volatile boolean served;
    private String baseURL;
    private String authenticationRealm;
    private String documentationAddress;

    public WebService(String name, String engineName, String fragmentType, boolean hasAPIDocs) {
        this.name = name;
        this.engineName = engineName;
        this.fragmentType = fragmentType;
        this.hasAPIDocs = hasAPIDocs;
    }

    public static Optional<WebService> getWebService(String name, LockMode lockMode) {
        for (WebService webService : ManagedObject.extent(WebService.class)) {
            if (webService.name.equals(name)) {
                return Optional.of(webService);
            }
        }
        return Optional.empty();
    }

    public String getName() {
        return name;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getFragmentType() {
        return fragmentType;
    }

    public boolean isDeployed() {
        return deployed;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String getAuthenticationRealm() {
        return authenticationRealm;
    }

    public Optional<String> getDocumentationAddress() {
        return Optional.ofNullable(documentationAddress);
    }

    /** Deploys the service under url/name; the web server answers under that address while it runs. */
    public void start(String url, String authenticationRealm) {
        baseURL = url + "/" + name;
        this.authenticationRealm = authenticationRealm;
        documentationAddress = hasAPIDocs ? baseURL + "/api-docs" : null;
        deployed = true;
        served = true;
    }

    public void removeWARFromDeployDirectory() {
        served = false;
    }

    public void removeAPIDocFromAPIDocDirectory() {
        documentationAddress = null;
    }

    public void stop() {
        deployed = false;
    }

    /** Whether the web server answers a request for this path with this service. */
    boolean serves(String path) {
        return served && (path.equals("/" + name) || path.startsWith("/" + name + "/"));
    }
}
