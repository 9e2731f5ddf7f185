/*
 * Builds the SDK's own Event objects, whose names and attribute keys are read back by
 * EventRequestFactory and the request factories in this package. The constants are
 * package-private, so only this package shares them.
 */
package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for creating SDK internal events
 */

public class InternalEventFactory {
    static final String ACTIVATION_EVENT = "activation";
    static final String DEACTIVATION_EVENT = "deactivation";
    static final String PUSH_OPEN = "pushopen";

    static final String MESSAGE_ID_EVENT_ATTRIBUTE = "messageId";
    static final String SESSION_LENGTH_EVENT_ATTRIBUTE = "sessionLength";

    public static Event createActivationEvent() {
        Map<String, String> emptyEventAttributes = new HashMap<String, String>();
        // Activation carries no attributes, only an empty map rather than null.
        return new Event(ACTIVATION_EVENT, emptyEventAttributes);
    }

    public static Event createDeactivationEvent(int sessionLength) {
        Map<String, String> deactivationEventAttributes = new HashMap<String, String>();
        // Stored as a decimal string; DeActivationRequestFactory parses it back with
        // Integer.valueOf.
        String sessionLengthString = String.valueOf(sessionLength);
        deactivationEventAttributes.put(SESSION_LENGTH_EVENT_ATTRIBUTE, sessionLengthString);

        return new Event(DEACTIVATION_EVENT, deactivationEventAttributes);
    }

    public static Event createPushOpenEvent(long messageId) {
        Map<String, String> pushOpenEventAttributes = new HashMap<String, String>();
        // Stored as a decimal string and copied unchanged into the push open request's "id" field.
        String messageIdString = String.valueOf(messageId);
        pushOpenEventAttributes.put(MESSAGE_ID_EVENT_ATTRIBUTE, messageIdString);

        return new Event(PUSH_OPEN, pushOpenEventAttributes);
    }
}
