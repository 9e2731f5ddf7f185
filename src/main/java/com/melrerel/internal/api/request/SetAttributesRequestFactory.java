/*
 * Builds the network request for a SetAttributes command. The command's key/value map is
 * serialized with Gson, parsed into an org.json object and sent under the "set" field key through
 * the inherited create method. Parse failures are logged and leave the payload null.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.SetAttributes;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAttributesRequestFactory extends MelrerelApiNetworkBaseRequestFactory<SetAttributes> {
    private static final String SET_CUSTOM_FIELD_KEY = "set";
    /**
     * Package-private and not final, unlike the loggers in the sibling factories; it is assigned
     * once in the constructor.
     */
    Logger devLog;

    public SetAttributesRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    @Override
    public NetworkRequest createNetworkRequest(SetAttributes setCustomFieldCommand) {
        // The raw Map lets values of any type reach Gson, which writes each according to its
        // runtime class.
        Map keyValuePair = setCustomFieldCommand.getKeyValuePairs();
        JSONObject jsonObject = getInternalJson(keyValuePair);

        return create(SET_CUSTOM_FIELD_KEY, jsonObject, setCustomFieldCommand);
    }

    protected JSONObject getInternalJson(Map keyValuePair) {
        JSONObject jsonObject;
        Gson gson = new Gson();
        // For {"color":"red"} the text is {"color":"red"}; a null map gives the text null, which
        // JSONObject rejects.
        String jsonInString = gson.toJson(keyValuePair);

        try {
            jsonObject = new JSONObject(jsonInString);
        } catch (JSONException jsonException) {
            devLog.e(jsonException);
            // createNetworkRequest passes this null on to create without checking it.
            return null;
        }
        return jsonObject;
    }
}
