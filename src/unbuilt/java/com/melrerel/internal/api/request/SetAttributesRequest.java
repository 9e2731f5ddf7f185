/*
 * Turns attribute-setting commands into network requests named "set", using the command's
 * key-value pairs as a JSONObject payload for the inherited buildRequest. The producer maps the
 * string, numeric and boolean attribute commands here, along with alias, push token, push opt-in
 * and field updates. SetDateAttributesRequest reuses the same map conversion after turning dates
 * into strings.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.SetAttributes;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create request for {@link SetAttributes} call.
 */

public class SetAttributesRequest extends ApiRequestFactory {

    Logger logger = LoggerFactory.getDevLogger();

    private static final String SET_EVENT = "set";

    /**
     * Creates object instance with basic request parameters.
     */
    public SetAttributesRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * create call for {@link SetAttributes} Network command
     *
     * @param command SetAttributes
     * @return NetworkRequest
     */
    public NetworkRequest createSetRequest(SetAttributes command) {
        String eventName = SET_EVENT;
        JSONObject payload = toJsonObject(command.getKeyValuePairs());

        return buildRequest(eventName, payload, command);
    }

    /**
     * Passes the raw map through Gson text into a JSONObject, so numbers and booleans keep their
     * JSON types; for example {age=30} gives {"age":30}. On a JSONException the error is logged
     * and the result is null.
     */
    protected JSONObject toJsonObject(Map values) {
        JSONObject config = null;
        Gson gson = new Gson();
        String jValue = gson.toJson(values);

        try {
            config = new JSONObject(jValue);
        } catch (JSONException ex) {
            logger.e(ex);
        }

        return config;
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createSetRequest((SetAttributes)networkable);
    }
}
