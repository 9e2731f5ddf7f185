/*
 * Fetches the app configuration when none is stored yet. The constructor checks the stored config
 * id and, if it is empty, sends an AppConfig request through NetworkManager. It then subscribes
 * responseListener on the EventBus under the request's event key. The listener unsubscribes,
 * parses the body and saves app_conf's id and categories through SharedPreferenceUtil, where Util
 * reads the categories. Parse and network failures are only logged or printed.
 */
package com.melrerel.internal.service;

import android.content.Context;
import android.text.TextUtils;

import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.PersistedCache;
import com.melrerel.internal.util.SharedPreferenceUtil;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigManager implements PersistedCache {

    private final EventBus eventBus;
    private final NetworkRequestFactoryProducer requestFactoryProducer;
    private final NetworkManager networkManager;
    private final SSLSocketFactory sslSocketFactory;
    private final Logger infoLogger = LoggerFactory.getLogger();
    private final Logger debugLogger = LoggerFactory.getDevLogger();
    private final Context context;

    public AppConfigManager(EventBus eventBus, NetworkRequestFactoryProducer requestFactoryProducer, NetworkManager networkManager, SSLSocketFactory sslSocketFactory, Context context) {
        this.requestFactoryProducer = requestFactoryProducer;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.sslSocketFactory = sslSocketFactory;
        this.context = context;
        // Runs during construction, so the request leaves as soon as the manager is built. Once a
        // non-empty id is stored, later constructions send nothing.
        fetchConfigIfEmpty();
    }


    private EventListener<NetworkResponse> responseListener = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String s, NetworkResponse response) {
            // Unsubscribing first means each subscription handles at most one response, while the
            // one listener object is shared by every request.
            eventBus.unsubscribe(this, s);
            debugLogger.i(response.getBody());
            try {
                // A body that is not a JSON object throws here and nothing is saved.
                saveConfig(new JSONObject(response.getBody()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onException(String s, Exception e) {
            eventBus.unsubscribe(this, s);
            infoLogger.d("App config failed", e.getMessage());
            debugLogger.e(e, "App config failed");
        }
    };

    private void saveConfig(JSONObject response) {
        try {

            // getJSONObject throws when "payload" or "app_conf" is missing; the catch below then
            // leaves stored values untouched.
            JSONObject payloadObject = response.getJSONObject("payload");
            JSONObject conf = payloadObject.getJSONObject("app_conf");

            // optString gives "" for a missing id. A response without one stores "", so the next
            // construction fetches again.
            String id = conf.optString("id");
            String categories = conf.optString("categories");

            // Get values and save them
            SharedPreferenceUtil.getInstance(context).setConfigId(id);
            // Categories are replaced only when non-empty, so a response with "categories":""
            // keeps the previously stored list.
            if (categories != null && !TextUtils.isEmpty(categories)) {
                SharedPreferenceUtil.getInstance(context).setCategory(categories);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchConfigIfEmpty() {

        // With "" as the default, a never-stored id and a stored empty one both lead to a request.
        String id = SharedPreferenceUtil.getInstance(context).getConfigId("");
        if (id.equals("")) {
            requestConfig();
        }
    }

    private void requestConfig() {

        AppConfig command = new AppConfig();
        NetworkRequest request = requestFactoryProducer.getNetworkRequestFactory(command).createNetworkRequest(command);

        try {
            sendRequest(request);
        } catch (NoNetworkException e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(NetworkRequest request) throws NoNetworkException {

        // The value returned by sendRequest is turned into the event key under which the response
        // or exception is published.
        String responseEventKey = NetworkManager.EventKeyBuilder.getKey(networkManager.sendRequest(request, null, sslSocketFactory));
        eventBus.subscribe(responseListener, responseEventKey, NetworkResponse.class);
    }


    @Override
    public boolean isInitialized() {
        // Always reports not initialized and offers no init event key to wait on.
        return false;
    }

    @Override
    public String getInitEventKey() {
        return null;
    }
}
