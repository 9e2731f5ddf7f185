/*
 * Builds POST requests for the in-app inbox endpoint, using the same steps as
 * DMCApiNetworkBaseRequestFactory but with its own single-entry path table. create appends the
 * path for the action type to the base URL and adds a JSON content type plus app_id and tenant_id
 * headers from shared preferences. It sets a JSON body holding a millisecond timestamp, the
 * networkable's id, any map entries from the payload and the event key.
 */
package com.melrerel.internal.inapp.api;

import android.content.Context;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppInboxNetworkRequestFactory<T extends Networkable>  implements NetworkRequestFactory<T>  {


    private final Logger devLog = LoggerFactory.getDevLogger();

    private static final String TIME_KEY = "timestamp";
    private static final String UUID_KEY = "id";
    private static final String APP_ID = "app_id";
    private static final String TENANT_ID = "tenant_id";
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Only the "inapp" action has a path here. For any other action type, get returns null and
     * concatenation puts the text "null" at the end of the URL.
     */
    private static final Map<String, String> URI_INBOX_SUFFIX = createUriSuffix();
    private static final String EVENT_KEY = "event_key";

    private static final Map<String, String> createUriSuffix() {
        Map<String, String> URIs = new HashMap<String, String>();
        URIs.put("inapp", "/api/v5/device/inapp/inbox");
        return Collections.unmodifiableMap(URIs);
    }
    
    protected final String baseUrl;
    private final String sdkKey;
    private final String deviceId;

    public InAppInboxNetworkRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
    }

    public NetworkRequest create(String actionType, String eventType, Object internalJson, T networkable, Context context) {

        NetworkRequestImpl.Builder builder = new NetworkRequestImpl.Builder(getMelrerelUri(baseUrl, actionType));
        builder.addHeader(CONTENT_TYPE, "application/json");
        // Both lookups default to "", so both headers are always added.
        String app_id = SharedPreferenceUtil.getInstance(context).getAppId("");
        String tenant_id = SharedPreferenceUtil.getInstance(context).getTenantId("");
        builder.addHeader(APP_ID, app_id);
        builder.addHeader(TENANT_ID, tenant_id);
        builder.setMethod(RequestMethod.POST);
        String body = createBody(actionType, internalJson, networkable.getId(), eventType);
        builder.setBody(body);
        NetworkRequest networkRequest = builder.build();

      
        return networkRequest;
    }


    private String getMelrerelUri(String baseUrl, String command) {
        return baseUrl + URI_INBOX_SUFFIX.get(command);
    }

    /**
     * Logs and returns null when building the JSON throws, and create then sets that null as the
     * request body.
     */
    public String createBody(String actionName, Object internalJson, String id, String event) {
        String body = null;
        try {
            body = getRequestJson(actionName, internalJson, id, event);
        } catch (JSONException jsonException) {
            devLog.e(jsonException);
        }
        return body;
    }

    /**
     * The order of the put calls decides conflicts: payload entries come after timestamp and id
     * and may replace them, while event_key is written last. dataPropertyName is not used. For
     * example, requestId "7", data {badge: "3"} and event "view" give timestamp, id "7", badge "3"
     * and event_key "view". A null event leaves event_key out, because JSONObject.put removes a
     * key given null.
     */
    protected String getRequestJson(String dataPropertyName, Object data, String requestId, String event) throws JSONException {
        JSONObject request = new JSONObject();
        String now = getCurrentTime();
        request.put(TIME_KEY, now);
        request.put(UUID_KEY, requestId);

        if (data != null) {
            if (data instanceof Map<?, ?>) {
                Map<String, String> dataKeyValue = (Map<String, String>) data;
                for (String key : dataKeyValue.keySet()) {
                    request.put(key, dataKeyValue.get(key));
                }
            }
        }
        request.put(EVENT_KEY, event);

        return request.toString();
    }

    private String getCurrentTime() {
        long time = Calendar.getInstance().getTimeInMillis();
        return String.valueOf(time);
    }

    /**
     * Returns null; this factory's requests are built through create.
     */
    @Override
    public NetworkRequest createNetworkRequest(T networkable) {
        return null;
    }
}
