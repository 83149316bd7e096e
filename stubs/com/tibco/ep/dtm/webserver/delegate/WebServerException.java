// Stand-in for the host node runtime: a web server or web service action that failed.
package com.tibco.ep.dtm.webserver.delegate;

public class WebServerException extends Exception {
    public WebServerException(String message) {
        super(message);
    }
}
