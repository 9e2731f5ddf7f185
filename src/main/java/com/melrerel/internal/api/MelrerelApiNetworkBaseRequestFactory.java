/*
 * Builds the PUT requests that send one device action to the server. create joins the base URL
 * with a fixed path, adds the key header and a JSON content type, and sets a body made by
 * getRequestJson. The body is one JSON object: an actions object holding the time, the
 * networkable's id as requestId and the payload under the action name, then the device key, and,
 * when a Melrerel instance exists, the current alias.
 */
package com.melrerel.internal.api;

import com.melrerel.Melrerel;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.melrerel.internal.network.request.NetworkRequestFactory;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MelrerelApiNetworkBaseRequestFactory<T extends Networkable> implements NetworkRequestFactory<T> {
	private final Logger devLog = LoggerFactory.getDevLogger();

	protected static final String SDK_KEY_HEADER = "X_KEY";
	protected static final String TIME_KEY = "time";
	protected static final String UUID_KEY = "requestId";
	protected static final String ACTIONS_KEY = "actions";

	protected static final String URI_SUFFIX = "/api/v3/device";

	protected static final String ALIAS = "alias";
	protected static final String OLD_ALIAS = "oldAlias";
	protected static final String PUSH_TOKEN = "pushToken";
	protected static final String DEVICE_UUID_KEY = "key";

	protected final String baseUrl;
	protected final String sdkKey;
	protected final String deviceId;

	private static final String CONTENT_TYPE = "Content-Type";

	public MelrerelApiNetworkBaseRequestFactory(String baseUrl, String sdkKey, String deviceId) {
		this.baseUrl = baseUrl;
		this.sdkKey = sdkKey;
		this.deviceId = deviceId;
	}

	@Override
	public NetworkRequest create(String actionName, Object internalJson, T networkable) {
		// No slash is added or trimmed, so baseUrl "x" gives "x/api/v3/device", and a baseUrl
		// ending in a slash yields a double slash.
		NetworkRequestImpl.Builder builder = new NetworkRequestImpl.Builder(getMelrerelUri(baseUrl));
		builder.addHeader(SDK_KEY_HEADER, sdkKey);
		builder.addHeader(CONTENT_TYPE, "application/json");
		builder.setMethod(RequestMethod.PUT);
		String body = createBody(actionName, internalJson, networkable.getId(), networkable);
		builder.setBody(body);
		return builder.build();
	}

	private String getMelrerelUri(String baseUrl) {
		return baseUrl + URI_SUFFIX;
	}

	public String createBody(String actionName, Object internalJson, String id, T networkable) {
		// Stays null when getRequestJson throws JSONException; the exception is only logged and
		// the caller gets null back.
		String body = null;
		try {
			body = getRequestJson(actionName, internalJson, id, networkable);
		} catch (JSONException jsonException) {
			devLog.e(jsonException);
		}
		return body;
	}

	protected String getRequestJson(String dataPropertyName, Object data, String requestId, T networkable) throws JSONException {
		JSONObject request = new JSONObject();
		JSONObject actions = new JSONObject();

		String now = getCurrentTime();

		// The alias part runs only when the SDK singleton exists; any exception inside it is
		// swallowed, keeping whatever was put before it, so the rest of the body is still built.
		if (Melrerel.instance() !=null) {
			try {
				String alias = Melrerel.instance().getAlias();
				request.put(ALIAS, alias);
				// For a SetAlias that has an old alias, data must be a JSONObject with an alias
				// entry: e.g. stored alias "a", new "b", old "a" gives top-level alias "b" and
				// oldAlias "a", and the push token is copied into the payload.
				if (networkable instanceof SetAlias && ((SetAlias) networkable).oldAlias != null) {
					request.put(ALIAS, ((JSONObject) data).get(ALIAS));
					request.put(OLD_ALIAS, ((SetAlias) networkable).oldAlias);
					((JSONObject) data).put(PUSH_TOKEN, ((SetAlias) networkable).pushToken);
				}
			} catch (Exception ignored) {

			}
		}
		actions.put(TIME_KEY, now);
		actions.put(UUID_KEY, requestId);
		// The payload goes in last, so an action named time or requestId would replace those
		// entries.
		actions.put(dataPropertyName, data);

		request.put(ACTIONS_KEY, actions);
		request.put(DEVICE_UUID_KEY, deviceId);

		return request.toString();
	}

	private String getCurrentTime() {
		// Epoch milliseconds, sent as a decimal string rather than a JSON number.
		long time = Calendar.getInstance().getTimeInMillis();
		return String.valueOf(time);
	}
}
