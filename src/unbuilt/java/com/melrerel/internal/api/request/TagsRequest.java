/*
 * Turns a Tags command into a network request named "tags". The payload holds one key, set or
 * remove depending on the command's action, mapped to the tag list as a JSON array. The producer
 * maps both Tags.Add and Tags.Remove to this factory, and the inherited buildRequest combines the
 * event name, payload and command.
 */
package com.melrerel.internal.api.request;

import android.support.annotation.NonNull;

import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * create request for {@link Tags} call.
 */

public class TagsRequest extends ApiRequestFactory {
    private final Logger logger = LoggerFactory.getDevLogger();

    private static final String TAGS_EVENT = "tags";
    private static final String SET_ACTION = "set";
    private static final String REMOVE_ACTION = "remove";

    /**
     * Creates object instance with basic request parameters.
     */

    public TagsRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * create call for {@link Tags} Network command
     *
     * @param command Tags
     * @return NetworkRequest
     */
    public  NetworkRequest createTagsRequest(Tags command){
        String eventName = TAGS_EVENT;
        JSONObject payload = buildTagsPayload(command.getTags(), getActionName(command));
        return buildRequest(eventName, payload, command);
    }

    @NonNull
    private String getActionName(Tags tagsRequest) {
        // ADD maps to set; every other action, including a null one, maps to remove.
        return tagsRequest.getAction() == Tags.ActionType.ADD ? SET_ACTION : REMOVE_ACTION;
    }

    /**
     * Tags [a, b] with action set give {"set":["a","b"]}, and with action remove give
     * {"remove":["a","b"]}. A JSONException from put is logged and null is returned.
     */
    protected JSONObject buildTagsPayload(List<String> tags, String action) {
        JSONObject payloadObj = new JSONObject();
        JSONArray tagsArray = new JSONArray(tags);
        try {
            payloadObj.put(action, tagsArray);
            return payloadObj;
        } catch (JSONException e) {
            logger.e(e);
            return null;
        }
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createTagsRequest((Tags)networkable);
    }
}
