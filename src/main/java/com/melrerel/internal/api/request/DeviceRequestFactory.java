/*
 * Turns a DeviceInfo command into a "get" request whose fields are the command's requested keys as
 * a JSON array, built through the base class's create method.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * converting DeviceInfo command to a get network request for the requested keys
 */
public class DeviceRequestFactory extends MelrerelApiNetworkBaseRequestFactory<DeviceInfo> {
    private static final String DEVICE_FIELD_KEY = "get";

    private final Logger devLog = LoggerFactory.getDevLogger();

    public DeviceRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(DeviceInfo deviceInfoCommand) {
        Set<String> keys = deviceInfoCommand.getKeys();
        JSONArray fieldsJson = getInternalJson(keys);
        return create(DEVICE_FIELD_KEY, fieldsJson, deviceInfoCommand);
    }


    protected JSONArray getInternalJson(Set<String>Keys){
        // Gson writes the set as JSON array text, so keys a and b become ["a","b"] in the set's
        // iteration order, and org.json parses it into a JSONArray; an empty set gives [].
        String fieldsJsonString = new Gson().toJson(Keys);

        try {
            JSONArray fieldsJson = new JSONArray(fieldsJsonString);
            return fieldsJson;

        }catch(JSONException jsonException){
            devLog.e(jsonException);
        }

        // A null left by a logged parse failure is passed on to create.
        return null;
    }
}
