package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class used to create incoming requests.
 */
public class PushEventFactory {
    /**
     * Internal names matched by EventRouter's switch. They differ from the names sent to the
     * server: "pushopen" is sent as "push_open".
     */
    static final String ACTIVATION = "activation";
    static final String DEACTIVATION = "deactivation";
    static final String PUSH_OPEN = "pushopen";

    static final String MESSAGE_ID_KEY = "messageId";
    /**
     * Attribute keys read back by ActivationRequest and PushOpenRequest; values are stored as
     * decimal strings.
     */
    static final String SESSION_LENGTH_KEY = "sessionLength";

    /**
     * Creates a new activation event.
     *
     * @return new instance of event type ACTIVATION
     */
    public static Event createActivationEvent() {
        // Activation carries no attributes; its timeSpent comes from DefaultTimeSpentRequest.
        Map<String, String> valuesMap = new HashMap<>();
        return new Event(ACTIVATION, valuesMap);
    }

    /**
     * Creates a new deactivation request.
     *
     * @param sessionLength session duration
     * @return new instance of event type DEACTIVATION
     */
    public static Event createDeactivationEvent(int sessionLength) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put(SESSION_LENGTH_KEY, String.valueOf(sessionLength));

        return new Event(DEACTIVATION, valuesMap);
    }

    /**
     * Creates a new push open request.
     *
     * @param messageId message identifier
     * @return new instance of event type PUSH_OPEN
     */
    public static Event createPushOpenEvent(long messageId) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put(MESSAGE_ID_KEY, String.valueOf(messageId));

        return new Event(PUSH_OPEN, valuesMap);
    }
}
