/*
 * Turns an AppConfig command into a request under the "app_conf" action key, carrying the
 * command's key/value pairs as a JSON object.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * converting AppConfig command to an app_conf network request
 */
public class AppConfigRequestFactory extends MelrerelApiNetworkBaseRequestFactory<AppConfig> {
    private static final String REGIONS_FIELD_KEY = "app_conf";

    private final Logger devLog = LoggerFactory.getDevLogger();

    public AppConfigRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(AppConfig appConfigCommand) {
        Map keyValuePair = appConfigCommand.getKeyValuePairs();
        JSONObject fieldsJson = getInternalJson(keyValuePair);
        return create(REGIONS_FIELD_KEY, fieldsJson, appConfigCommand);
    }


    protected JSONObject getInternalJson(Map keyValuePair){
        // Gson writes the map as JSON text, which org.json then parses back into a JSONObject; for
        // example, a map of "a" to 1 becomes {"a":1}. A null map is written as "null", which is
        // not an object and lands in the catch.
        String fieldsJsonString = new Gson().toJson(keyValuePair);

        try {
            JSONObject fieldsJson = new JSONObject(fieldsJsonString);
            return fieldsJson;

        }catch(JSONException jsonException){
            devLog.e(jsonException);
        }

        // create then receives null as the fields.
        return null;
    }
}
