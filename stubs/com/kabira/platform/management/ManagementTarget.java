// Stand-in for the host node runtime: names a class as the admin target that Target.register adds.
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ManagementTarget {
    String name();

    String description();

    ManagedEntity[] managedEntities();
}
