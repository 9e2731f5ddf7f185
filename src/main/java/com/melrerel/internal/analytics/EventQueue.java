/*
 * Queue contract for pending events: peek reads the head, poll takes it, add appends one, and
 * isEmpty tests.
 */
package com.melrerel.internal.analytics;

import androidx.annotation.RestrictTo;

import com.melrerel.analytics.Event;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

@RestrictTo(LIBRARY_GROUP)
public interface EventQueue {
    Event peek();

    Event poll();

    void add(Event event);

    boolean isEmpty();
}
