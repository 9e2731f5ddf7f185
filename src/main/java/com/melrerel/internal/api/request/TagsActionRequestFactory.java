/*
 * Builds the network request for a Tags command as a JSON object with exactly one key, sent under
 * the "tags" field key through the inherited create method. getAction picks the key from the
 * command's action type: "set" for ADD and "remove" otherwise. getInternalJson then maps that key
 * to the tag list as a JSON array.
 */
package com.melrerel.internal.api.request;

import androidx.annotation.NonNull;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsActionRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Tags> {
    private final Logger devLog;
    private static final String TAGS_FIELD_KEY = "tags";
    private static final String ADD_ACTION_FIELD_KEY = "set";
    private static final String DELETE_ACTION_FIELD_KEY = "remove";

    public TagsActionRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    /** {@inheritDoc} */
    @Override
    public NetworkRequest createNetworkRequest(Tags tagsCommand) {

        List<String> tags = tagsCommand.getTags();

        // The action is resolved before the JSON is built because it names the only property of
        // the payload object.
        String actionKey = getAction(tagsCommand);
        JSONObject fieldsJson = getInternalJson(tags, actionKey);

        return create(TAGS_FIELD_KEY, fieldsJson, tagsCommand);
    }

    @NonNull
    private String getAction(Tags addTagsCommand) {
        Tags.ActionType action = addTagsCommand.getAction();
        // Every value other than ADD, including null, selects "remove", so the action key is never
        // null.
        return action == Tags.ActionType.ADD ? ADD_ACTION_FIELD_KEY : DELETE_ACTION_FIELD_KEY;
    }

    protected JSONObject getInternalJson(List<String> tags, String actionKey) {
        JSONObject tagsActionJson = new JSONObject();
        // JSONArray keeps the list order: tags ["a","b"] with ADD give {"set":["a","b"]}, and with
        // any other action give {"remove":["a","b"]}.
        JSONArray tagsArrayJson = new JSONArray(tags);

        try {
            tagsActionJson.put(actionKey, tagsArrayJson);
        } catch (JSONException jsonException) {
            devLog.e(jsonException);
            // A null result is passed on to create unchanged.
            return null;
        }

        return tagsActionJson;
    }
}
