/*
 * Builds the network request for a Register command. The command's string fields are turned into a
 * JSON object via Gson text and org.json parsing. The object is sent under the "register" field
 * key through the inherited create method. A parse failure is logged, and create then receives
 * null.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequestFactory
        extends MelrerelApiNetworkBaseRequestFactory<Register> {

    private final Logger devLog;
    private static final String REGISTRATION_FIELD_KEY = "register";

    public RegistrationRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    /** {@inheritDoc} */
    @Override
    public NetworkRequest createNetworkRequest(Register registrationCommand) {
        // Each entry becomes one string property of the payload, so {"name":"n"} is sent as
        // {"name":"n"}.
        Map<String, String> fields = registrationCommand.getFields();
        JSONObject fieldsJson = getInternalJson(fields);

        return create(REGISTRATION_FIELD_KEY, fieldsJson, registrationCommand);
    }

    protected JSONObject getInternalJson(Map<String, String> fields) {
        JSONObject fieldsJson;
        Gson gson = new Gson();
        // An empty map serializes to {} and yields an empty JSONObject rather than null.
        String fieldsJsonString = gson.toJson(fields);

        try {
            fieldsJson = new JSONObject(fieldsJsonString);
        } catch (JSONException jsonException) {
            devLog.e(jsonException);
            // A null here reaches create, because createNetworkRequest does not check it.
            return null;
        }
        return fieldsJson;
    }
}
