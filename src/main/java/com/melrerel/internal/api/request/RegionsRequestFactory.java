/*
 * Builds the network request for a Regions command. The command's key/value map is serialized by
 * Gson and parsed into an org.json object. The result is sent under the "get_regions" field key
 * through the inherited create method. Parse errors are logged and produce a null payload.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionsRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Regions> {
    private final Logger devLog;
    private static final String REGIONS_FIELD_KEY = "get_regions";

    public RegionsRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    /** {@inheritDoc} */
    @Override
    public NetworkRequest createNetworkRequest(Regions regionsCommand) {
        // The map is raw, so Gson chooses how to write each entry from its runtime value's class.
        Map keyValuePair = regionsCommand.getKeyValuePairs();
        JSONObject fieldsJson = getInternalJson(keyValuePair);

        return create(REGIONS_FIELD_KEY, fieldsJson, regionsCommand);
    }

    protected JSONObject getInternalJson(Map keyValuePair) {
        JSONObject fieldsJson;
        Gson gson = new Gson();
        // A map {"k":"v"} becomes the text {"k":"v"}; a null map becomes the text null, which
        // JSONObject rejects.
        String fieldsJsonString = gson.toJson(keyValuePair);

        try {
            fieldsJson = new JSONObject(fieldsJsonString);
        } catch (JSONException jsonException) {
            devLog.e(jsonException);
            // The null result is passed unchanged into create by createNetworkRequest.
            return null;
        }
        return fieldsJson;
    }
}
