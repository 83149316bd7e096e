// Stand-in for the host node runtime: the state of an engine.
package com.kabira.platform.ktvmadmin.engine;

public enum State {
    Started,
    Stopped
}
