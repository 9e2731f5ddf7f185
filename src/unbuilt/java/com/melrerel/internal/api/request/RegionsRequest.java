/*
 * Turns a Regions command into a network request named "get_regions". Its payload is the command's
 * key-value pairs converted to a JSONObject, passed through the inherited buildRequest together
 * with the command.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create request for {@link Regions} call.
 */

public class RegionsRequest extends ApiRequestFactory {

    private static final String GET_REGIONS_EVENT = "get_regions";
    private final Logger logger7 = LoggerFactory.getDevLogger();

    /**
     * Creates object instance with basic request parameters.
     */
    public RegionsRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * create call for {@link Regions} Network command
     *
     * @param command Regions
     * @return NetworkRequest
     */
    public NetworkRequest createRegionsRequest(Regions command) {
        String eventName = GET_REGIONS_EVENT;
        JSONObject payload = toJsonObject(command.getKeyValuePairs());

        return buildRequest(eventName, payload, command);
    }

    /**
     * Serializes the map with Gson and parses the resulting text with org.json. A null map
     * serializes to the text null, which is not a JSON object, so parsing fails; the exception is
     * logged and null comes back as the payload.
     */
    protected JSONObject toJsonObject(Map regions) {
        JSONObject jValue = null;
        Gson gson = new Gson();
        String jRegions = gson.toJson(regions);

        try {
            jValue = new JSONObject(jRegions);
        } catch (JSONException ex) {
            logger7.e(ex);
        }

        return jValue;
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createRegionsRequest((Regions) networkable);
    }
}
