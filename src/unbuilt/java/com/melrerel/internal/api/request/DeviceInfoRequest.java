/*
 * Turns a DeviceInfo command into a network request named "get". Its payload is a JSON array built
 * from the command's keys, which the inherited buildRequest combines with the name and the
 * command.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * create request for {@link DeviceInfo} call.
 */

public class DeviceInfoRequest extends ApiRequestFactory {

    private static final String GET_EVENT = "get";
    private final Logger logger6 = LoggerFactory.getDevLogger();

    /**
     * Creates object instance with basic request parameters.
     */
    public DeviceInfoRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * create call for {@link DeviceInfo} Network command
     *
     * @param command DeviceInfo
     * @return NetworkRequest
     */
    public NetworkRequest createDeviceInfoRequest(DeviceInfo command) {
        String eventName = GET_EVENT;
        JSONArray payload = toJsonArray(command.getKeys());
        return buildRequest(eventName, payload, command);
    }

    /**
     * Serializes the keys with Gson and parses the text as a JSONArray, so a list such as [os,
     * model] yields ["os","model"]. Anything Gson does not render as a JSON array makes the parse
     * throw; the exception is logged and null is returned as the payload.
     */
    protected JSONArray toJsonArray(Object deviceInfoGet) {
        JSONArray jsonArray = null;
        Gson gson = new Gson();
        String jKey = gson.toJson(deviceInfoGet);

        try {
            jsonArray = new JSONArray(jKey);
        } catch (JSONException ex) {
            logger6.e(ex);
        }
        return jsonArray;
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createDeviceInfoRequest((DeviceInfo) networkable);
    }
}
