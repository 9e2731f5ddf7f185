/*
 * Builds the network request for a GetCustomAttributes command. The command's key set becomes a
 * JSON array, which is handed with the "get" field key to the inherited create method. The
 * conversion goes through Gson text and then org.json's JSONArray. A parse failure is logged and
 * yields null.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

class GetCustomAttributesRequestFactory extends MelrerelApiNetworkBaseRequestFactory<GetCustomAttributes> {
    private final Logger devLog;
    private static final String GET_CUSTOM_ATTRIBUTES_FIELD_KEY = "get";

    public GetCustomAttributesRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    /** {@inheritDoc} */
    @Override
    public NetworkRequest createNetworkRequest(GetCustomAttributes getCustomAttributes) {
        Set<String> keys = getCustomAttributes.getKeys();
        // For keys {"a","b"} the array holds both strings, in the order the set iterates them; an
        // empty set gives [].
        JSONArray fieldsJson = getInternalJson(keys);
        return create(GET_CUSTOM_ATTRIBUTES_FIELD_KEY, fieldsJson, getCustomAttributes);
    }

    /**
     * The parameter is typed Object, so only values that Gson writes as a JSON array parse here;
     * any other shape makes JSONArray throw, and null is returned.
     */
    protected JSONArray getInternalJson(Object  key) {
        JSONArray fieldsJson;
        Gson gson = new Gson();
        String fieldsJsonString = gson.toJson(key);

        try {
            fieldsJson = new JSONArray(fieldsJsonString);
        } catch (JSONException jsonException) {
            devLog.e(jsonException);
            return null;
        }
        return fieldsJson;
    }
}
