// Stand-in for the host node runtime: the hooks that the node calls around its configuration.
package com.kabira.platform.component;

public class Notifier {
    public void preConfigurationInitialize() {
    }

    public void postConfigurationTerminate() {
    }
}
