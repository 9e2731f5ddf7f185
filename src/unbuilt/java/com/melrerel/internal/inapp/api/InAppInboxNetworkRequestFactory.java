/*
 * Builds JSON POST requests for the in-app inbox endpoint and differs from
 * DMCApiNetworkBaseRequestFactory only in the path. create appends the suffix for the key to the
 * base URL and adds a JSON content type plus app_id and tenant_id headers from stored preferences.
 * It then sets a body holding a millisecond timestamp, the command's id, the entries of an
 * optional map and the event key.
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

public class InAppInboxNetworkRequestFactory<T extends Networkable> implements NetworkRequestFactory<T> {

	private final Logger devLog = LoggerFactory.getDevLogger();
	private static final String TIME_KEY = "timestamp";
	private static final String UUID_KEY = "id";
	private static final String APP_ID = "app_id";
	private static final String TENANT_ID = "tenant_id";
	private static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Filled once at class load and unmodifiable; inapp is the only key and maps to
	 * /api/v5/device/inapp/inbox.
	 */
	private static final Map<String, String> URI_INBOX_SUFFIX = createUriSuffix();
	private static final String EVENT_KEY = "event_key";
	

	private static final Map<String, String> createUriSuffix() {
		Map<String, String> uriSuffix = new HashMap<String, String>();

		uriSuffix.put("inapp",
				"/api/v5/device/inapp/inbox");

		return Collections.unmodifiableMap(uriSuffix);
	}

	protected final String baseUrl;
	private final String sdkKey;
	private final String deviceId;

	public InAppInboxNetworkRequestFactory(String baseUrl, String sdkKey, String deviceId) {
		this.baseUrl = baseUrl;
		this.sdkKey = sdkKey;
		this.deviceId = deviceId;
	}

	public NetworkRequest create(String key, String uuid, Object middle, T post, Context context) {
		NetworkRequestBuilder requestBuilder = new NetworkRequestBuilder(getMelrerelUri(baseUrl, key));

		requestBuilder.addHeader(CONTENT_TYPE, "application/json");
		// Missing app and tenant ids fall back to empty strings.
		String appId = SharedPreferenceUtil.getInstance(context).getAppId("");
		String tenantId = SharedPreferenceUtil.getInstance(context).getTenantId("");
		requestBuilder.addHeader(APP_ID, appId);
		requestBuilder.addHeader(TENANT_ID, tenantId);
		requestBuilder.setRequestMethod(RequestMethod.POST);
		// post.getId() becomes the body id and uuid becomes event_key; key is passed along but
		// only the URL lookup uses it.
		requestBuilder.setBody(createBody(key, middle, post.getId(), uuid));
		return requestBuilder.build();

	}

	private String getMelrerelUri(String baseUrl, String key) {
		// Example: key inapp appends /api/v5/device/inapp/inbox to the base URL.
		return baseUrl + URI_INBOX_SUFFIX.get(key);
	}
	
	public String createBody(String key, Object middle, String generateId, String uuid) {
		String result = null;
		try {
			// On JSONException the error is logged and null is returned, so create passes a null
			// body to the builder.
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
		// Entries are added after timestamp and id and may replace them; event_key is written
		// last, so uuid always wins over a map entry of the same name.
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
		// Epoch milliseconds as a decimal string.
		return String.valueOf(Calendar.getInstance().getTimeInMillis());
	}

	public NetworkRequest createNetworkRequest(T command) {
		return null;
	}

}
