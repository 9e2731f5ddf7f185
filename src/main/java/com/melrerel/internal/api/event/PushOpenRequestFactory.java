/*
 * Turns a push-open event into a request under the "push_open" action key. The message id string
 * stored by InternalEventFactory is copied into a JSON object under "id", and that object goes
 * with the event to the base class's create method.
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
 * Converting Event object to PushOpenRequest with Internal details.
 */
public class PushOpenRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Event> {
    private static final String PUSH_OPEN_ACTION_KEY = "push_open";
    private static final String MESSAGE_ID_REQUEST_ATTRIBUTE = "id";

    private Logger devLog = LoggerFactory.getDevLogger();


    public PushOpenRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(Event event) {
        JSONObject fieldsJson = getInternalJson(event);
        return create(PUSH_OPEN_ACTION_KEY, fieldsJson, event);
    }

    protected JSONObject getInternalJson(Event event){
        // If the event lacks the attribute this is null, and org.json's put then leaves "id" out
        // of the object.
        String messageId = getMessageId(event);
        try{
            JSONObject fieldsJson = new JSONObject();
            fieldsJson.put(MESSAGE_ID_REQUEST_ATTRIBUTE, messageId);

            return fieldsJson;

        }catch(JSONException jsonException){
            devLog.e(jsonException);
        }
        // Reached only when put throws; the error has been logged and create receives null.
        return null;
    }

    private String getMessageId(Event event) {
        return event.attributes.get(InternalEventFactory.MESSAGE_ID_EVENT_ATTRIBUTE);
    }

}
