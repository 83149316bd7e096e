package com.tibco.ep.dtm.administration.web;

import com.kabira.platform.component.Notifier;
import com.kabira.platform.management.Target;

/**
 * A class for notifying when the web target is being initialized/terminated.
 *
 */
public class WebNotifier extends Notifier {

    @Override
    public void preConfigurationInitialize() {
        // Registered by class here but unregistered by TARGET_NAME, the name given in WebTarget's
        // annotation.
        Target.register(WebTarget.class);
    }

    @Override
    public void postConfigurationTerminate() {
        Target.unregister(WebTarget.TARGET_NAME);
    }

}
