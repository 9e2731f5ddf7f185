/*
 * Same pattern as the app config factory, but for RegionStatus commands, sent under the
 * "region_status" action key with their key/value pairs as the JSON fields.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * converting RegionStatus command to a region_status network request
 */
public class CrossRegionRequestFactory extends MelrerelApiNetworkBaseRequestFactory<RegionStatus> {
    private static final String REGIONS_FIELD_KEY = "region_status";

    private final Logger devLog = LoggerFactory.getDevLogger();

    public CrossRegionRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(RegionStatus regionsCommand) {
        Map keyValuePair = regionsCommand.getKeyValuePairs();
        JSONObject fieldsJson = getInternalJson(keyValuePair);
        return create(REGIONS_FIELD_KEY, fieldsJson, regionsCommand);
    }


    protected JSONObject getInternalJson(Map keyValuePair){
        // The raw Map goes through Gson to a JSON string and back into an org.json JSONObject, so
        // nested maps and lists become nested JSON objects and arrays.
        String fieldsJsonString = new Gson().toJson(keyValuePair);

        try {
            JSONObject fieldsJson = new JSONObject(fieldsJsonString);
            return fieldsJson;

        }catch(JSONException jsonException){
            devLog.e(jsonException);
        }

        // Returned when the string does not parse as a JSON object; the error has already been
        // logged to the dev logger.
        return null;
    }
}
