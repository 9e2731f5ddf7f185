/*
 * Builds JSON POST requests for the in-app device endpoint. create resolves the URL from a fixed
 * suffix table, adds a JSON content type plus app_id and tenant_id headers read from stored
 * preferences, and sets a body made by getRequestJson. The body holds a millisecond timestamp, the
 * command's id, every entry of an optional map, and the event key written last.
 */
package com.melrerel.internal.inapp.api;

import android.content.Context;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl.NetworkRequestBuilder;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DMCApiNetworkBaseRequestFactory<T extends Networkable> implements
		NetworkRequestFactory<T> {

	private final Logger devLog = LoggerFactory.getDevLogger();
	private static final String TIME_KEY = "timestamp";
	private static final String UUID_KEY = "id";
	private static final String ACTIONS_KEY = "actions";
	private static final String APP_ID = "app_id";
	private static final String TENANT_ID = "tenant_id";
	private static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Built once when the class loads and unmodifiable afterwards; inapp is the only key with a
	 * suffix.
	 */
	private static final Map<String, String> URI_SUFFIX = createUriSuffix();
	private static final String EVENT_KEY = "event_key";
	

	private static final Map<String, String> createUriSuffix() {
		Map<String, String> uriSuffix = new HashMap<String, String>();

		uriSuffix.put("inapp",
				"/api/v5/device/inapp");

		return Collections.unmodifiableMap(uriSuffix);
	}

	protected final String baseUrl;
	private final String sdkKey;
	private final String deviceId;

	public DMCApiNetworkBaseRequestFactory(String baseUrl, String sdkKey, String deviceId) {
		this.baseUrl = baseUrl;
		this.sdkKey = sdkKey;
		this.deviceId = deviceId;
	}

	public NetworkRequest create(String key, String uuid, Object middle, T post, Context context) {
		NetworkRequestBuilder requestBuilder = new NetworkRequestBuilder(getMelrerelUri(baseUrl, key));

		requestBuilder.addHeader(CONTENT_TYPE, "application/json");
		// Both values fall back to an empty string when nothing is stored.
		String appId = SharedPreferenceUtil.getInstance(context).getAppId("");
		String tenantId = SharedPreferenceUtil.getInstance(context).getTenantId("");
		requestBuilder.addHeader(APP_ID, appId);
		requestBuilder.addHeader(TENANT_ID, tenantId);
		requestBuilder.setRequestMethod(RequestMethod.POST);
		// The command's own id becomes the body id, while uuid becomes event_key; key itself is
		// used only to pick the path.
		requestBuilder.setBody(createBody(key, middle, post.getId(), uuid));
		return requestBuilder.build();

	}

	private String getMelrerelUri(String baseUrl, String key) {
		// Example: key inapp appends /api/v5/device/inapp to the base URL.
		return baseUrl + URI_SUFFIX.get(key);
	}
	
	public String createBody(String key, Object middle, String generateId, String uuid) {
		String result = null;
		try {
			// A JSONException is logged and null is returned, so create hands a null body to the
			// builder instead of failing.
			result = getRequestJson(key, middle, generateId, uuid);
		} catch (JSONException e) {
			devLog.e(e);
		}
		return result;
	}
	
	protected String getRequestJson(String key, Object middle, String generateId, String uuid) throws JSONException {
		JSONObject object = new JSONObject();
		object.put(TIME_KEY, getCurrentTime());
		object.put(UUID_KEY, generateId);
		// Map entries are put after timestamp and id, so a map holding either key replaces them;
		// event_key is put last, so a map entry event_key=x is replaced by uuid.
		if (middle != null && middle instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) middle;
			for (String s : map.keySet()) {
				object.put(s, map.get(s));

			}
		}
		object.put(EVENT_KEY, uuid);
		return object.toString();
	}

	private String getCurrentTime() {
		// Milliseconds since the epoch, written as a decimal string rather than a number.
		return String.valueOf(Calendar.getInstance().getTimeInMillis());
	}

	public NetworkRequest createNetworkRequest(T command) {
		return null;
	}

}
