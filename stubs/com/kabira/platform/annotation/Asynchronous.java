// Stand-in for the host node runtime: a method so marked runs in the caller's thread.
package com.kabira.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Asynchronous {
}
