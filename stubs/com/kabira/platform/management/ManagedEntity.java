// Stand-in for the host node runtime: what a management target manages.
package com.kabira.platform.management;

public enum ManagedEntity {
    WEB_ENDPOINTS
}
