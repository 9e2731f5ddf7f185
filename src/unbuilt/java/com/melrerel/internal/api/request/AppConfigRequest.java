/*
 * Turns an AppConfig command into a network request named "app_conf". createNetworkRequest casts
 * the incoming networkable to AppConfig, and the command's key-value pairs are converted to a
 * JSONObject payload. The inherited buildRequest then combines the name, the payload and the
 * command. ApxRequestFactoryProducer builds one instance of this class and maps it to AppConfig.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create request for {@link AppConfig} call.
 */

public class AppConfigRequest extends ApiRequestFactory {

    private static final String APP_CONFIG_EVENT = "app_conf";
    private final Logger logger4 = LoggerFactory.getDevLogger();

    /**
     * Creates object instance with basic request parameters.
     */
    public AppConfigRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * create call for {@link AppConfig} Network command
     *
     * @param command AppConfig
     * @return NetworkRequest
     */
    public NetworkRequest createAppConfigRequest(AppConfig command) {
        String eventName = APP_CONFIG_EVENT;
        JSONObject payload = toJsonObject(command.getKeyValuePairs());

        return buildRequest(eventName, payload, command);
    }

    /**
     * Round-trips the map through Gson's JSON text so that org.json parses it into a JSONObject; a
     * map like {theme=dark} becomes {"theme":"dark"}. On a parse failure the exception is logged
     * and null is returned, so the payload passed to buildRequest may be null.
     */
    protected JSONObject toJsonObject(Map configuration) {
        JSONObject config = null;
        Gson gson = new Gson();
        String jValue = gson.toJson(configuration);

        try {
            config = new JSONObject(jValue);
        } catch (JSONException ex) {
            logger4.e(ex);
        }

        return config;
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {

        return createAppConfigRequest((AppConfig) networkable);

    }
}
