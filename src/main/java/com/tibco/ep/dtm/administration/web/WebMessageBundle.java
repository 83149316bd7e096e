/*
 * Holds message patterns as public static strings, some formatted later with MessageFormat. The
 * static block passes this class to MessageBundle.initializeMessages on class load; nothing here
 * assigns the fields.
 */
package com.tibco.ep.dtm.administration.web;

import com.tibco.ep.dtm.logging.MessageBundle;

/**
 * Message bundle for web server and web services.
 *
 */
public class WebMessageBundle extends MessageBundle {
    /**
     * Initialize the message bundle.
     */
    static {
        MessageBundle.initializeMessages(WebMessageBundle.class);
    }

    public static String WEB_DISABLE_ERROR;
    public static String WEB_SERVER_NAME_INCORRECT_ERROR;
    public static String WEB_SERVICE_NOT_FOUND_ERROR;
    public static String NO_STARTED_FRAGMENT_ERROR;
    public static String STOP_OIDC_WEB_SERVICE_ERROR;
    public static String START_OIDC_WEB_SERVICE_ERROR;
}
