/*
 * Builds POST requests that report in-app message statistics. create picks the URL from the action
 * type, adds a JSON content type plus app and tenant id headers read from shared preferences, and
 * fills the body through createBody. The body is the given InAppStatistics object, stamped with
 * the request id, current time, stored user id, hashed device id, alias and push flag, then
 * serialised with Gson. The context passed to create is kept in a field that the body code reads,
 * so create has to run before createBody or getRequestJson.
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
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.melrerel.internal.network.request.NetworkRequestFactory;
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

    /**
     * Built once when the class loads and wrapped read-only, so it cannot be changed at runtime;
     * only the action type inapp has a path.
     */
    private static final Map<String, String> URI_INBOX_SUFFIX = createUriSuffix();

    // Maps an action type to the URI path appended to the base url
    private static final Map<String, String> createUriSuffix() {
        Map<String, String> URIs = new HashMap<>();
        URIs.put("inapp", "/api/v5/device/inapp/tracking");
        return Collections.unmodifiableMap(URIs);
    }

    protected final String baseUrl;
    private final String sdkKey;
    private final String deviceId;

    /**
     * Holds the context from the latest create call; getRequestJson reads it to load the stored
     * device info and user id.
     */
    private Context ctx;

    public StatisticsNetworkRequestFactory(final String baseUrl, final String sdkKey, final String deviceId) {
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
    }

    @Override
    public NetworkRequest createNetworkRequest(T networkable) {
        return null;
    }

    /**
     * actionType selects the URL path, internalJson may carry the push flag, and the networkable's
     * id becomes the statistics id; if the body cannot be built, the request is still built with a
     * null body.
     */
    public NetworkRequest create(final String actionType, Object internalJson, InAppStatistics inAppStatistics, T networkable, Context ctx) {
        this.ctx = ctx;
        final NetworkRequestImpl.Builder builder = new NetworkRequestImpl.Builder(getMelrerelUri(baseUrl, actionType));
        builder.addHeader(CONTENT_TYPE, "application/json");
        String app_id = SharedPreferenceUtil.getInstance(ctx).getAppId("");
        String tenant_id = SharedPreferenceUtil.getInstance(ctx).getTenantId("");
        builder.addHeader(APP_ID, app_id);
        builder.addHeader(TENANT_ID, tenant_id);
        builder.setMethod(RequestMethod.POST);

        String body = createBody(inAppStatistics, internalJson, networkable.getId());
        builder.setBody(body);

        NetworkRequest request = builder.build();
        return request;
    }

    private String getMelrerelUri(String baseUrl, final String actionType) {
        // For action type inapp the result is baseUrl followed by /api/v5/device/inapp/tracking;
        // any other type finds no entry, and string concatenation then appends the text null.
        return baseUrl + URI_INBOX_SUFFIX.get(actionType);
    }

    /**
     * Creates the request JSON which is used as the body for the request
     *
     * @param inAppStatistics statistics to send
     * @param internalJson additional data, may hold the push enabled flag
     * @param id request id
     * @return JSON string, or null if it failed
     */
    public String createBody(InAppStatistics inAppStatistics, Object internalJson, String id) {
        // Stays null when getRequestJson throws a JSONException, which is logged to the dev logger
        // and not rethrown.
        String body = null;
        try {
            body = getRequestJson(internalJson, inAppStatistics, id);
        } catch (JSONException e) {
            devLog.e(e, new Object[0]);
        }
        return body;
    }

    /**
     * Create the request json
     *
     * @param data additional data, may hold the push enabled flag
     * @param inAppStatistics statistics to send
     * @param requestId request id
     * @return JSON string, or null if there are no statistics or it failed
     * @throws JSONException
     */
    protected String getRequestJson(Object data, InAppStatistics inAppStatistics, String requestId) throws JSONException {

        String response = null;
        String PUSH_ENABLED_KEY_FLAG = "push_enabled";
        String pushEnabledFlag = null;
        // Only a Map argument is searched; for null, any other object, or a Map without a
        // push_enabled entry, the push flag stays null.
        if(data != null && data instanceof Map){
            Map<String,String> dataKeyValue = (Map) data;
            for(String key : dataKeyValue.keySet()){
                if(dataKeyValue.containsKey(PUSH_ENABLED_KEY_FLAG)){
                    pushEnabledFlag = dataKeyValue.get(PUSH_ENABLED_KEY_FLAG);
                }
            }
        }

        String UDID_KEY = "UDIDHashed";
        String userId = null;
        String udid = null;
        String alias = null;

        Map<String,String> deviceInfoDMC = SharedPreferenceUtil.getInstance(ctx).getDMCDeviceInfoMapfromSP();
        userId = SharedPreferenceUtil.getInstance(ctx).getDmcID();

        // An empty hashed UDID is treated like a missing one, so the device id sent is null in
        // both cases.
        if(deviceInfoDMC.containsKey(UDID_KEY) && !"".equals(deviceInfoDMC.get(UDID_KEY))) {
            udid = deviceInfoDMC.get(UDID_KEY);
        }

        // A non-empty alias from the Melrerel instance wins, but only once a non-empty alias is
        // stored in the device info.
        if(deviceInfoDMC.containsKey("alias") && !deviceInfoDMC.get("alias").equalsIgnoreCase("")){
            alias = deviceInfoDMC.get("alias");
            if(Melrerel.instance() != null && Melrerel.instance().getAlias() != null && !Melrerel.instance().getAlias().isEmpty()){
                alias = Melrerel.instance().getAlias();
            }
        }

        // Without statistics nothing is set or serialised and the method returns null.
        if(inAppStatistics != null) {
            try {

                // These setters change the caller's statistics object itself, so the caller sees
                // the new id, timestamp and user fields after this call.
                inAppStatistics.setId(requestId);
                inAppStatistics.setTimestamp(getCurrentTime());
                // The user id is parsed only when non-empty; a stored value such as abc makes
                // parseLong throw, and the catch below turns that into a null result instead of a
                // partial body.
                if(!TextUtils.isEmpty(userId))
                    inAppStatistics.setUserId(Long.parseLong(userId));
                inAppStatistics.setDeviceId(udid);
                inAppStatistics.setAlias(alias);
                inAppStatistics.setPushEnabled(pushEnabledFlag);

                Gson gson = new Gson();
                response = gson.toJson(inAppStatistics, InAppStatistics.class);

            } catch (Exception e) {
                return null;
            }
        }

        return response;
    }

    private long getCurrentTime(){
        // Current time as milliseconds since the epoch.
        return Calendar.getInstance().getTimeInMillis();
    }

}
