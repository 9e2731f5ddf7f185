/*
 * Builds a POST request that reports a push event to baseUrl plus "/api/push/event" with a JSON
 * content type. Unlike the sibling factories, createNetworkRequest does not go through the
 * inherited create method. Instead it fills a NetworkRequestImpl builder directly, and getBody
 * copies the event's customer, event type, message, user, sendout and click-action values into a
 * flat JSON object.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationStatisticFactory
        extends MelrerelApiNetworkBaseRequestFactory<Statistic> {

    private final Logger devLog;
    private static final String REGISTRATION_FIELD_KEY = "statistic";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CUSTOMER_ID = "customer_id";
    private static final String EVENT_TYPE = "event_type";
    private static final String MESSAGE_ID = "message_id";
    private static final String SENDOUT_ID = "sendout_id";
    private static final String USER_ID = "user_id";
    public static final String CLICK_ACTION_TYPE = "click_action_type";
    /**
     * Appended directly to the inherited baseUrl with no separator handling, so baseUrl must not
     * already end with this path.
     */
    protected static final String URI_SUFFIX = "/api/push/event";

    public RegistrationStatisticFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    /** {@inheritDoc} */
    @Override
    public NetworkRequest createNetworkRequest(Statistic registrationCommand) {
        NetworkRequestImpl.Builder builder;
        builder = new NetworkRequestImpl.Builder(baseUrl + URI_SUFFIX);
        builder.setMethod(RequestMethod.POST);
        builder.addHeader(CONTENT_TYPE, "application/json");

        // The body comes only from the command's pushEvent field; no field key is wrapped around
        // it.
        String body = getBody(registrationCommand.pushEvent);
        builder.setBody(body);

        return builder.build();
    }

    protected JSONObject getInternalJson(Map<String, String> fields) {
        JSONObject fieldsJson;
        Gson gson = new Gson();
        // The TypeToken gives Gson the declared Map<String, String> type, so serialization follows
        // that generic type rather than the runtime class.
        Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();
        String fieldsJsonString = gson.toJson(fields, typeOfHashMap);

        try {
            fieldsJson = new JSONObject(fieldsJsonString);
        } catch (JSONException jsonException) {
            devLog.e(jsonException);
            return null;
        }
        return fieldsJson;
    }

    /**
     * org.json's put removes the key when the value is null, so any getter that returns null
     * leaves its property out of the body.
     */
    private String getBody(PushEvent pushEvent) {
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CUSTOMER_ID, pushEvent.getCustomerId());
            jsonObject.put(EVENT_TYPE, pushEvent.getEventType());
            jsonObject.put(MESSAGE_ID, pushEvent.getMessageId());
            jsonObject.put(USER_ID, pushEvent.getUserId());
            jsonObject.put(SENDOUT_ID, pushEvent.getSendoutId());

            // The null check uses isClickActionType, while the value written comes from
            // getClickActionType.
            if ( null != pushEvent.isClickActionType()) {
                jsonObject.put(CLICK_ACTION_TYPE, pushEvent.getClickActionType());
            } else {
                // Putting null removes click_action_type, so the body omits the key instead of
                // sending an explicit JSON null.
                jsonObject.put(CLICK_ACTION_TYPE, null);
            }
        } catch (JSONException e) {
            // After this catch, the object is still serialized with whatever properties were put
            // before the failure.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
