/*
 * Turns a deactivation event into a network request. The session length is read from the event's
 * attributes and raised to at least 2. It is then placed as a string under "timeSpent" in a JSON
 * object, which goes with the "activation" action key and the event to the base class's create
 * method. ActivationRequestFactory reuses this path and only replaces the session length.
 */
package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converting Internal Event object to Network request object.
 */

public class DeActivationRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Event> {
    private static final String ACTIVATION_ACTION_KEY = "activation";
    private static final String SESSION_LENGTH_REQUEST_ATTRIBUTE = "timeSpent";
    private static final Integer MINIMAL_SESSION_TIME_SERVER_CONSIDER_AS_DEACTIVATION = 2;

    private Logger devLog = LoggerFactory.getDevLogger();

    public DeActivationRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(Event event) {
        JSONObject fieldsJson = getInternalJson(event);
        return create(ACTIVATION_ACTION_KEY, fieldsJson, event);
    }

    /**
     * Returns null if the JSON object cannot be filled, and that null is still passed on to
     * create.
     */
    protected JSONObject getInternalJson(Event event){
        String sessionLength = getSessionLength(event);
        try{
            JSONObject fieldsJson = new JSONObject();
            fieldsJson.put(SESSION_LENGTH_REQUEST_ATTRIBUTE, sessionLength);

            return fieldsJson;

        }catch(JSONException jsonException){
            devLog.e(jsonException);
            return null;
        }
    }

    // Sending default of 2 if the session length is less than 2 - otherwise the event won't
    // be processed
    protected String getSessionLength(Event event) {
        String sessionLengthString = event.attributes.get(InternalEventFactory.SESSION_LENGTH_EVENT_ATTRIBUTE);
        // A missing attribute counts as 0, so no value and "1" both end up as "2", while "30" is
        // sent as "30".
        Integer sessionLength = sessionLengthString == null ? 0 : Integer.valueOf(sessionLengthString);
        if(sessionLength < MINIMAL_SESSION_TIME_SERVER_CONSIDER_AS_DEACTIVATION){
            sessionLength = MINIMAL_SESSION_TIME_SERVER_CONSIDER_AS_DEACTIVATION;
        }

        return String.valueOf(sessionLength);
    }


}
