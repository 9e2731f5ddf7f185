/*
 * Builds PUT requests to the device endpoint, each carrying the API key header and a JSON body
 * that wraps one named action. Subclasses pass an action name, the action value and the command to
 * buildRequest. buildRequest takes the request id from the command's getId and gets the body from
 * buildBody, which delegates to buildJsonBody.
 */
package com.melrerel.internal.api;

import com.melrerel.Melrerel;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.request.NetworkRequestBuilder;
import com.melrerel.internal.network.request.NetworkRequestFactory;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequestFactory<T extends Networkable>
    implements NetworkRequestFactory<T> {
  private final Logger logger = LoggerFactory.getDevLogger();

  protected static final String API_KEY_HEADER = "X_KEY";
  protected static final String TIME_FIELD = "time";
  protected static final String REQUEST_ID_FIELD = "requestId";
  protected static final String ACTIONS_FIELD = "actions";
  protected static final String DEVICE_PATH = "/api/v3/device";
  protected static final String ALIAS_FIELD = "alias";
  protected static final String KEY_FIELD = "key";

  protected final String baseUrl;
  protected final String apiKey;
  protected final String appKey;

  public ApiRequestFactory(String baseUrl, String apiKey, String appKey) {
    this.baseUrl = baseUrl;
    this.apiKey = apiKey;
    this.appKey = appKey;
  }

  public NetworkRequest buildRequest(String actionName, Object action, T command) {
    // The URL is baseUrl with DEVICE_PATH appended, so a base of "<base>" gives
    // "<base>/api/v3/device".
    NetworkRequestBuilder builder = new NetworkRequestBuilder(buildUrl(baseUrl));
    builder.addHeader(API_KEY_HEADER, apiKey);
    builder.setMethod(RequestMethod.PUT);
    // The body is null when JSON building failed, and it is set on the request as returned.
    builder.setBody(buildBody(actionName, action, command.getId()));

    return builder.build();
  }

  /**
   * A JSONException is only logged, and null is returned instead of throwing.
   */
  public String buildBody(String actionName, Object action, String requestId) {
    String body = null;
    try {
      body = buildJsonBody(actionName, action, requestId);
    } catch (JSONException e) {
      logger.e(e);
    }

    return body;
  }

  protected String buildJsonBody(String actionName, Object action, String requestId)
      throws JSONException {
    // Resulting shape: {"alias": ..., "actions": {"time": "<millis>", "requestId": <id>,
    // <actionName>: action}, "key": appKey}.
    JSONObject topJson = new JSONObject();
    JSONObject actions = new JSONObject();

    String formattedTimestamp = currentTimestamp();

    // The alias is left out when there is no Melrerel instance or getAlias throws.
    if (Melrerel.instance() != null) {
      try {
        topJson.put(ALIAS_FIELD, Melrerel.instance().getAlias());
      } catch (Exception ignore) {
      }
    }
    actions.put(TIME_FIELD, formattedTimestamp);
    actions.put(REQUEST_ID_FIELD, requestId);
    // The action is put last, so an actionName of "time" or "requestId" would replace that field.
    actions.put(actionName, action);

    topJson.put(ACTIONS_FIELD, actions);
    topJson.put(KEY_FIELD, appKey);

    return topJson.toString();
  }

  private String currentTimestamp() {
    // Current time as epoch milliseconds, sent as a decimal string rather than a JSON number.
    return String.valueOf(Calendar.getInstance().getTimeInMillis());
  }

  private String buildUrl(String baseUrl) {
    return baseUrl + DEVICE_PATH;
  }
}
