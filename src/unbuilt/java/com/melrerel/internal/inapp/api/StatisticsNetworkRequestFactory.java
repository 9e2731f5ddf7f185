/*
 * Builds the POST request that sends an in-app statistics record to the tracking endpoint. create
 * stores the context, sets the URL from the key and adds a JSON content type plus app_id and
 * tenant_id headers from preferences. getRequestJson fills the given InAppStatistics with an id, a
 * timestamp, the push flag from the map, and the user id, hashed device id and alias from
 * preferences, then serializes that object with Gson. getRequestJson reads the context stored by
 * create, so create must run first.
 */
package com.melrerel.internal.inapp.api;

import android.content.Context;
import android.text.TextUtils;

import com.melrerel.Melrerel;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl.NetworkRequestBuilder;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.ui.UserIdConverter;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class StatisticsNetworkRequestFactory<T extends Networkable> implements NetworkRequestFactory<T> {

    private final Logger devLog = LoggerFactory.getDevLogger();
    private static final String TIME_KEY = "timestamp";
    private static final String UUID_KEY = "id";
    private static final String APP_ID = "app_id";
    private static final String TENANT_ID = "tenant_id";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final Map<String, String> URI_INBOX_SUFFIX = createUriSuffix();
    /**
     * Set by create and read by getRequestJson; a direct createBody call uses the context of the
     * last create call, or null before any.
     */
    private Context ctx;

    private static final Map<String, String> createUriSuffix() {
        Map<String, String> uriSuffix = new HashMap<String, String>();

        uriSuffix.put("inapp",
                "/api/v5/device/inapp/tracking");

        return Collections.unmodifiableMap(uriSuffix);
    }

    protected final String baseUrl;
    private final String sdkKey;
    private final String deviceId;

    public StatisticsNetworkRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
    }

    public NetworkRequest create(String key, Object middle, InAppStatistics post, T networkable, Context context) {
        ctx = context;
        NetworkRequestBuilder requestBuilder = new NetworkRequestBuilder(getMelrerelUri(baseUrl, key));

        requestBuilder.addHeader(CONTENT_TYPE, "application/json");
        String appId = SharedPreferenceUtil.getInstance(context).getAppId("");
        String tenantId = SharedPreferenceUtil.getInstance(context).getTenantId("");
        requestBuilder.addHeader(APP_ID, appId);
        requestBuilder.addHeader(TENANT_ID, tenantId);
        requestBuilder.setRequestMethod(RequestMethod.POST);
        // networkable.getId() becomes the statistics id; a null body from createBody is passed to
        // the builder as is.
        requestBuilder.setBody(createBody(post, middle, networkable.getId()));
        return requestBuilder.build();

    }

    private String getMelrerelUri(String baseUrl, String key) {
        // Only key inapp has a suffix, giving the base plus /api/v5/device/inapp/tracking.
        return baseUrl + URI_INBOX_SUFFIX.get(key);
    }

    public String createBody(InAppStatistics post, Object middle, String uuid) {
        String result = null;
        try {
            result = getRequestJson(middle, post, uuid);
        } catch (JSONException e) {
            devLog.e(e);
        }
        return result;
    }

    protected String getRequestJson(Object middle, InAppStatistics message, String uuid) throws JSONException {
        String isPushEnabled = null;
        // The loop checks the same key on every pass, so the result equals a single lookup:
        // {push_enabled=true} gives "true", while an empty map, a map without the key, or a
        // non-map leaves the flag null. A non-String value throws ClassCastException.
        if (middle != null && middle instanceof Map) {
            Map<String, String> map = (Map<String, String>) middle;
            for (String s : map.keySet()) {
                if (map.containsKey("push_enabled"))
                    isPushEnabled = map.get("push_enabled");
            }
        }

        String dmcUserId = null, udid = null, alias = null;
        Map<String, ?> sharedPreferenceUtilMap = SharedPreferenceUtil.getInstance(ctx).getAllPreferences();
        if (sharedPreferenceUtilMap.containsKey("dmcUserId")) {
            // An empty stored id is skipped; a non-empty one goes through UserIdConverter.convert
            // and is later parsed as a long.
            if (!"".equals(sharedPreferenceUtilMap.get("dmcUserId")))
                dmcUserId = UserIdConverter.convert((String) sharedPreferenceUtilMap.get("dmcUserId"));
        }
        // Same empty check for the hashed device id; when it is absent, null is written as the
        // device id below.
        if (sharedPreferenceUtilMap.containsKey("UDIDHashed")) {
            if (!"".equals(sharedPreferenceUtilMap.get("UDIDHashed")))
                udid = (String) sharedPreferenceUtilMap.get("UDIDHashed");
        }
        // The alias is set only when the stored preference is non-empty. The live Melrerel alias
        // then takes precedence if it is non-empty. With no stored alias the field stays null,
        // even if Melrerel has one.
        if (sharedPreferenceUtilMap.containsKey("alias") && !((String) sharedPreferenceUtilMap.get("alias")).equalsIgnoreCase("")) {

            alias = (String) sharedPreferenceUtilMap.get("alias");
            if (Melrerel.instance() != null && Melrerel.instance().getAlias() != null && !Melrerel.instance().getAlias().isEmpty())
                alias = Melrerel.instance().getAlias();

        }

        // The caller's InAppStatistics is changed in place: id, timestamp, device id, alias and
        // push flag are always overwritten, while the user id keeps its old value when no stored
        // id exists.
        if (message != null) {
            message.setId(uuid);
            message.setTimestamp(getCurrentTime());

            if (!TextUtils.isEmpty(dmcUserId))
                message.setUserId(Long.parseLong(dmcUserId));

            message.setDeviceId(udid);

            message.setAlias(alias);
            message.setPushEnabled(isPushEnabled);

            return new Gson().toJson(message);
        }

        // A null message gives a null body.
        return null;

    }

    private long getCurrentTime() {
        // Epoch milliseconds kept as a long, unlike the string timestamps of the inbox and device
        // factories.
        return Calendar.getInstance().getTimeInMillis();
    }

    public NetworkRequest createNetworkRequest(T command) {
        return null;
    }

}
