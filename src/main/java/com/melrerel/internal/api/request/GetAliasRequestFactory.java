/*
 * Builds the network request for a GetAlias command. The command's single key is wrapped in a
 * one-element set, and Gson turns the set into JSON text. That text is parsed back into an
 * org.json array and passed, with the "get" field key, to the inherited create method. If parsing
 * fails, the error goes to the dev logger and create receives null.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

class GetAliasRequestFactory extends MelrerelApiNetworkBaseRequestFactory<GetAlias> {
    private final Logger devLog;
    private static final String GET_ALIAS_FIELD_KEY = "get";

    public GetAliasRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    /** {@inheritDoc} */
    @Override
    public NetworkRequest createNetworkRequest(GetAlias getAliasCommand) {
        // Wrapping the key in a set makes Gson write a JSON array, so a key "x" becomes ["x"].
        JSONArray fieldsJson = getInternalJson(new HashSet<>(Collections.singletonList(getAliasCommand.getKey())));
        return create(GET_ALIAS_FIELD_KEY, fieldsJson, getAliasCommand);
    }

    protected JSONArray getInternalJson(HashSet<String> key) {
        JSONArray fieldsJson;
        Gson gson = new Gson();
        // Gson produces array text such as ["x"], which JSONArray then parses into the object that
        // create expects.
        String fieldsJsonString = gson.toJson(key);

        try {
            fieldsJson = new JSONArray(fieldsJsonString);
        } catch (JSONException jsonException) {
            devLog.e(jsonException);
            // Returning null is not checked by createNetworkRequest; the null goes straight into
            // create.
            return null;
        }
        return fieldsJson;
    }
}
