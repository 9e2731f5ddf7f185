package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an activation request carrying the time spent in the session.
 */
public class ActivationRequest extends ApiRequestFactory {
    private static final String ACTIVATION_EVENT = "activation";
    private static final String TIME_SPENT_KEY = "timeSpent";

    /**
     * Floor for the reported time spent; shorter or missing session lengths are raised to it.
     */
    private static final Integer MIN_SESSION_LENGTH = 2;

    private Logger logger2 = LoggerFactory.getDevLogger();

    /**
     * Creates object instance with basic request parameters.
     */
    public ActivationRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * Builds a request object based on an incoming event.
     * @param event incoming request
     * @return request built by the service
     */
    public NetworkRequest createActivationRequest(Event event) {
        String eventName = ACTIVATION_EVENT;

        JSONObject payload = buildPayload(event);
        return buildRequest(eventName, payload,event);
    }

    /**
     * Creates activation event payload.
     * @param request incoming request
     * @return payload for the request
     */
    protected JSONObject buildPayload(Event request) {
        String timeSpentStr = computeTimeSpent(request);
        try {
            JSONObject payloadObj = new JSONObject();
            payloadObj.put(TIME_SPENT_KEY, timeSpentStr);
            return payloadObj;
        } catch (JSONException e) {
            logger2.e(e);
        }
        // Reached only after a JSONException; the null payload is still passed on to buildRequest.
        return null;
    }

    /**
     * Converts sessionLength int value to timeSpent string, raised to the minimum session length.
     * @param request incoming request
     * @return timeSpent value for request
     */
    protected String computeTimeSpent(Event request) {
        // A missing sessionLength counts as 0 and is then raised to the minimum. A non-numeric
        // value makes Integer.valueOf throw NumberFormatException, which is not caught here.
        // Example: "1" gives "2", "45" stays "45".
        String sessionLengthStr = request.attributes.get(PushEventFactory.SESSION_LENGTH_KEY);
        Integer timeSpent = sessionLengthStr == null? 0 : Integer.valueOf(sessionLengthStr);
        if (timeSpent < MIN_SESSION_LENGTH) {
            timeSpent = MIN_SESSION_LENGTH;
        }
        return String.valueOf(timeSpent);
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createActivationRequest((Event)networkable);
    }
}
