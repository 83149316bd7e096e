// Stand-in for the host node runtime: locks are not modelled.
package com.kabira.platform;

public enum LockMode {
    READLOCK,
    WRITELOCK
}
