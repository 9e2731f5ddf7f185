/*
 * Fetches a fixed set of device fields from the backend and stores what comes back. getDeviceInfo
 * builds a DeviceInfo command and sends it through the NetworkManager. It then subscribes one
 * shared listener on the EventBus under the key derived from that send. On success the listener
 * pulls string values out of the JSON payload.get object. If neither push token is present, it
 * clears the Firebase instance ID on a background thread, then saves the map to shared
 * preferences. Collaborators come either from the Dagger component or from the five-argument
 * constructor.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.di.DaggerInAppComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoDMCService {
    private final Logger devLog;
    private Context context;
    @Inject
    SSLSocketFactory sslSocketFactory;
    @Inject
    NetworkManager networkManager;
    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;
    @Inject
    EventBus eventBus;
    /**
     * Copied into a HashSet on each request, so a repeated key would be sent once; the response
     * keys are read back from the payload, not from this list.
     */
    public static List<String> deviceKeys = Arrays.asList("alias", "dmcUserId", "UDIDHashed", "pushToken", "pushToken_bk");

    public DeviceInfoDMCService() {
        this.devLog = LoggerFactory.getDevLogger();
        DaggerInAppComponent.builder().networkModule(new NetworkModule()).build().inject(this);
    }

    /**
     * Assigns all five collaborators directly, without going through the Dagger component.
     */
    public DeviceInfoDMCService(Context context, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        this.devLog = LoggerFactory.getDevLogger();
        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
    }

    // Creates an instance without injecting any dependencies; the arguments are ignored.
    public DeviceInfoDMCService(int first, int second) {
        this.devLog = LoggerFactory.getDevLogger();
    }

    /**
     * The producer picks a request factory for this command. A NoNetworkException is printed and
     * swallowed, so no listener is subscribed and nothing is saved for that attempt.
     */
    public void getDeviceInfo() {
        final DeviceInfo deviceInfo = new DeviceInfo(new HashSet(deviceKeys));
        NetworkRequest networkRequest = this.networkRequestProducer.getNetworkRequestFactory(deviceInfo).createNetworkRequest(deviceInfo);
        try {
            sendRequest(networkRequest);
        } catch (NoNetworkException e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(NetworkRequest networkRequest) throws NoNetworkException {
        // The value returned by sendRequest is turned into the event key that the response is
        // published under, and the listener is registered for that key only.
        String requestKey = NetworkManager.EventKeyBuilder.getKey(networkManager.sendRequest(networkRequest, null, sslSocketFactory));
        eventBus.subscribe(onRequestSuccess, requestKey, NetworkResponse.class);

    }

    private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String notifier, NetworkResponse response) {
            // Unsubscribes first, so the shared listener is removed for this request key before
            // any parsing can throw or return early.
            eventBus.unsubscribe(this, notifier);
            try {
                // A body that is not a JSON object throws JSONException, which is printed and
                // swallowed; nothing is saved.
                JSONObject json = new JSONObject(response.getBody());
                Map<String, String> deviceInfo = getDeviceInfoFromPayload(json);
                if (deviceInfo == null) {
                    return;
                }
                // Runs before the save, and the save happens whether or not deleteInstance was
                // started.
                removeFirebase(deviceInfo);
                SharedPreferenceUtil.getInstance(context).saveDMCDeviceInfoSPfromMap(deviceInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onException(String notifier, Exception exception) {
            eventBus.unsubscribe(this, notifier);
            devLog.d("get device info for DMC failed", exception.getMessage());
            devLog.e(exception, "Get device info failed");
        }
    };

    /**
     * Returns early if either token is non-null and non-empty, for example {pushToken: "",
     * pushToken_bk: "abc"} keeps the instance ID. Only when both are missing or empty is
     * deleteInstance called.
     */
    private final void removeFirebase(Map<String, String> deviceInfo) {
        String pushToken = deviceInfo.get("pushToken");
        String pushToken_bk = deviceInfo.get("pushToken_bk");
        if (pushToken != null && !pushToken.equals("")) {
            return;
        }

        if (pushToken_bk != null && !pushToken_bk.equals("")) {
            return;
        }
        deleteInstance();
    }

    public void deleteInstance() {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        })).start();
    }

    /**
     * Expects {"payload":{"get":{...}}} and copies only String values, so
     * {"alias":"a","dmcUserId":5} gives {alias=a}. Numbers, booleans, nested objects and JSON
     * nulls are dropped. An empty get object gives an empty map. A missing or wrong-typed payload
     * or get returns null, which the caller checks for.
     */
    public Map<String, String> getDeviceInfoFromPayload(JSONObject payload) {
        try {
            JSONObject object = payload.getJSONObject("payload").getJSONObject("get");
            Iterator iterator = object.keys();
            Map deviceInfo = new HashMap<String, String>();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = object.get(key);
                if (value instanceof String) {
                    deviceInfo.put(key, value.toString());
                }
            }
            return deviceInfo;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
