/*
 * Method annotation kept in class files only, not at run time, carrying a key prefix, a parameter
 * string and an event class for bus events.
 */
package com.melrerel.internal.eventbus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface EventResult {
    String keyPrefix();

    String parameter();

    Class eventClass();
}
