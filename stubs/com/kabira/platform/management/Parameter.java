// Stand-in for the host node runtime: binds a command's argument to a typed --name=value.
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {
    String name();

    String description();

    /** The value used where none is typed; none given means null. */
    Default[] defaultValue() default {};
}
