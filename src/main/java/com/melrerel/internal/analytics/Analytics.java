/*
 * Contract for reporting analytics, with one method for general events and one for
 * push-notification events.
 */
package com.melrerel.internal.analytics;

import androidx.annotation.RestrictTo;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.model.PushEvent;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

@RestrictTo(LIBRARY_GROUP)
public interface Analytics {
    void reportEvent(Event event);

    void reportPushEvent(PushEvent pushEvent);
}
