/*
 * Turns a Register command into a network request named "register". The command's fields map
 * becomes a JSONObject payload, and the inherited buildRequest combines it with the event name and
 * the command.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create request for {@link Register} call.
 */
public class RegisterRequest extends ApiRequestFactory {

    private static final String REGISTER_EVENT = "register";
    private final Logger logger = LoggerFactory.getDevLogger();

    /**
     * Creates object instance with basic request parameters.
     */
    public RegisterRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * create call for {@link Register} Network command
     *
     * @param command Register
     * @return NetworkRequest
     */
    public  NetworkRequest createRegisterRequest(Register command){
        String eventName = REGISTER_EVENT;
        JSONObject payload = toJsonObject(command.getFields());

        return buildRequest(eventName, payload, command);
    }

    /**
     * Gson writes the string-to-string map as JSON text and org.json parses it back, so values
     * arrive as JSON strings; for example {token=abc} becomes {"token":"abc"}. Parse errors are
     * logged and yield null, which is then handed to buildRequest as the payload.
     */
    protected JSONObject toJsonObject(Map<String, String> values) {
        JSONObject jValues = null;
        Gson gson = new Gson();
        String jKey = gson.toJson(values);

        try {
            jValues = new JSONObject(jKey);
        } catch (JSONException ex) {
            logger.e(ex);
        }

        return jValues;
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createRegisterRequest((Register)networkable);
    }
}
