// Stand-in for the host node runtime: an engine of the node description.
package com.kabira.platform.ktvmadmin.engine;

import com.kabira.platform.ManagedObject;

public final class EngineRecord extends ManagedObject {
    public final String name;
    public final State state;

    public EngineRecord(String name, State state) {
        this.name = name;
        this.state = state;
    }
}
