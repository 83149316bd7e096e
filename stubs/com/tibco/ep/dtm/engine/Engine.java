// Stand-in for the host node runtime: the engines of the node description.
package com.tibco.ep.dtm.engine;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.ktvmadmin.engine.EngineRecord;

public final class Engine {
    public static Iterable<EngineRecord> getAllEngineRecords() {
        return ManagedObject.extent(EngineRecord.class);
    }

    /** The engine of that name, or null. */
    public static EngineRecord getEngineRecord(String name) {
        for (EngineRecord engineRecord : getAllEngineRecords()) {
            if (engineRecord.name.equals(name)) {
                return engineRecord;
            }
        }
        return null;
    }
}
