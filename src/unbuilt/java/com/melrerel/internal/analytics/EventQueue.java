/*
 * Queue of analytics events: peek reads the head, poll removes it, add appends.
 */
package com.melrerel.internal.analytics;

import com.melrerel.analytics.Event;

public interface EventQueue {
    Event peek();
    Event poll();

    void add(Event event);
    boolean isEmpty();
}
