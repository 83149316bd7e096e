// Stand-in for the host node runtime: live objects kept in memory, one extent a class.
package com.kabira.platform;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ManagedObject {
    private static final Map<Class<?>, List<ManagedObject>> EXTENTS = new ConcurrentHashMap<>();

    protected ManagedObject() {
        EXTENTS.computeIfAbsent(getClass(), type -> new CopyOnWriteArrayList<>()).add(this);
    }

    /** The live objects of exactly this class, in creation order. */
    @SuppressWarnings("unchecked")
    public static <T extends ManagedObject> Iterable<T> extent(Class<T> type) {
        return (Iterable<T>) EXTENTS.getOrDefault(type, List.of());
    }

    public static void delete(ManagedObject object) {
        EXTENTS.get(object.getClass()).remove(object);
    }
}
