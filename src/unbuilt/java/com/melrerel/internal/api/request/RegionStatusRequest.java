/*
 * Turns a RegionStatus command into a network request named "region_status". The command's
 * key-value pairs become a JSONObject payload, which the inherited buildRequest pairs with the
 * event name and the command.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create request for {@link RegionStatus} call.
 */

public class RegionStatusRequest extends ApiRequestFactory {

    private static final String REGION_STATUS_EVENT = "region_status";
    private final Logger logger5 = LoggerFactory.getDevLogger();

    /**
     * Creates object instance with basic request parameters.
     */
    public RegionStatusRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * create call for {@link RegionStatus} Network command
     *
     * @param command RegionStatus
     * @return NetworkRequest
     */
    public NetworkRequest createRegionStatusRequest(RegionStatus command) {
        String eventName = REGION_STATUS_EVENT;
        JSONObject payload = toJsonObject(command.getKeyValuePairs());

        return buildRequest(eventName, payload, command);
    }

    /**
     * Gson renders the map as JSON text and org.json parses it back into the JSONObject type the
     * payload needs. For example, a single entry id=7 gives {"id":"7"} if the value is a string,
     * or {"id":7} if it is a number. A JSONException is logged and leaves the result null.
     */
    protected JSONObject toJsonObject(Map regionStatus) {
        JSONObject status = null;
        Gson gson = new Gson();
        String jValue = gson.toJson(regionStatus);

        try {
            status = new JSONObject(jValue);
        } catch (JSONException ex) {
            logger5.e(ex);
        }

        return status;
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createRegionStatusRequest((RegionStatus)networkable);
    }
}
