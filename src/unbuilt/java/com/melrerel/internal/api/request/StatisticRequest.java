/*
 * Turns a Statistic command into a POST request to the base URL plus /api/push/event, instead of
 * going through buildRequest as the other request factories in this package do. The body is Gson's
 * JSON serialization of the whole command object, so the fields of Statistic decide its shape.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.BasicNetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create request for {@link Statistic} call.
 */

public class StatisticRequest extends ApiRequestFactory {

    private final Logger logger8 = LoggerFactory.getDevLogger();

    private static final String STATISTIC_EVENT = "statistic";
    protected static final String PUSH_EVENT_PATH = "/api/push/event";

    /**
     * Creates object instance with basic request parameters.
     */
    public StatisticRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    public NetworkRequest createStatisticRequest(Statistic command) {

        // baseUrl is inherited from ApiRequestFactory, and the path is appended to it directly, so
        // a trailing slash on baseUrl would produce a doubled slash.
        BasicNetworkRequest.NetworkRequestBuilder builder = new BasicNetworkRequest.NetworkRequestBuilder(baseUrl + PUSH_EVENT_PATH);
        builder.setMethod(RequestMethod.POST);

        Gson g = new Gson();
        builder.setBody(g.toJson(command));

        return builder.build();

    }

    /**
     * Converts a map into a JSONObject by going through Gson text and org.json; on a JSONException
     * it logs the error and returns null.
     */
    protected JSONObject toJsonObject(Map statisticEvent) {
        JSONObject event = null;
        Gson gson = new Gson();
        String jValue = gson.toJson(statisticEvent);

        try {
            event = new JSONObject(jValue);
        } catch (JSONException ex) {
            logger8.e(ex);
        }

        return event;
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createStatisticRequest((Statistic)networkable);
    }
}
