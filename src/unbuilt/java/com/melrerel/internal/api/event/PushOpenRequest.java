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
 * Handles push_open request.
 */
public class PushOpenRequest extends ApiRequestFactory {
    /**
     * Server-side event name, not the internal routing name "pushopen".
     */
    private static final String PUSH_OPEN_EVENT = "push_open";
    private static final String ID_KEY = "id";

    private Logger logger3 = LoggerFactory.getDevLogger();

    /**
     * Creates object instance with basic request parameters.
     */
    public PushOpenRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * Builds a request object based on an incoming event.
     * @param event data of the incoming request
     * @return request built from the incoming request
     */
    public NetworkRequest createPushOpenRequest(Event event) {
        String eventName = PUSH_OPEN_EVENT;
        JSONObject payload = buildPayload(event);

        return buildRequest(eventName, payload,event);
    }

    /**
     * Builds message body of a push_open activity.
     * @param event incoming request
     * @return JSON object with payload for incoming request
     */
    protected JSONObject buildPayload(Event event) {
        String messageId = getMessageId(event);

        try {
            JSONObject payloadObj = new JSONObject();
            // With a null messageId, org.json's put removes the key instead of storing it, so the
            // payload becomes an empty object.
            payloadObj.put(ID_KEY, messageId);
            return payloadObj;
        } catch (JSONException e) {
            logger3.e(e);
            // Null payload only after a JSONException; buildRequest receives it unchecked.
            return null;
        }
    }

    /**
     * Get the message identifier of the opened push message from event data.
     * @param event source of data
     * @return push message identifier
     */
    private String getMessageId(Event event) {
        // Null when the event has no messageId attribute, as with any event not built by
        // createPushOpenEvent.
        return event.attributes.get(PushEventFactory.MESSAGE_ID_KEY);
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createPushOpenRequest((Event) networkable);
    }
}
