/*
 * Marker for types that post events, recording the bus keys used and the posted event class; it is
 * kept in class files but cannot be read by reflection at run time.
 */
package com.melrerel.internal.eventbus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface EventProducer {
    String[] keys() default {};

    Class eventClass();
}
