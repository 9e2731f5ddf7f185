/*
 * Sends in-app statistics to the server and listens for the reply. triggerStatiticsInApp wraps the
 * statistics in a Stats command and adds a push_enabled flag derived from the stored device info.
 * It then asks the producer for a factory matching the command, builds the request and passes it
 * to sendRequest. sendRequest submits the request through the network manager and subscribes a
 * listener on the event bus under a key built from the request id. The listener unsubscribes
 * itself on both success and failure, so each subscription handles one response.
 */
package com.melrerel.internal.inapp;

import android.content.Context;
import android.text.TextUtils;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.api.command.Stats;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.inapp.nativemodel.NativeInAppResponse;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class StatisticsEventService {

    private final Logger devLog = LoggerFactory.getDevLogger();
    private Context context;
    public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";
    public static final String ABOUT_BLANK = "about:blank";
    private Logger log = LoggerFactory.getLogger();
    SSLSocketFactory sslSocketFactory;
    NetworkManager networkManager;
    NetworkRequestFactoryProducer networkRequestProducer;
    EventBus eventBus;
    DeviceManager deviceManager;

    public StatisticsEventService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager,
                                  NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
        this.deviceManager = deviceManager;
    }


    public void triggerStatiticsInApp(Context ctx, InAppStatistics inAppStatistics) {
        // The stored context is replaced on every call, and the shared-preference lookup below
        // reads through this one.
        context = ctx;

        Stats statsCommand = new Stats(inAppStatistics);
        statsCommand.context = ctx;

        HashMap<String, String> deviceAttributesDMC = statsCommand.getDmcMapAttributes();
        Map<String, String> deviceInfoDMC = SharedPreferenceUtil.getInstance(context).getDMCDeviceInfoMapfromSP();
        // push_enabled is "true" only when a pushToken entry exists and is non-empty. A missing
        // key, a null value or "" gives "false"; for example, {pushToken: ""} yields "false".
        if (deviceInfoDMC.containsKey("pushToken")
                && !TextUtils.isEmpty(deviceInfoDMC.get("pushToken"))) {
            deviceAttributesDMC.put("push_enabled", "true");
        }else{
            deviceAttributesDMC.put("push_enabled", "false");

        }

        NetworkRequestFactory factory = networkRequestProducer.getNetworkRequestFactory(statsCommand);
        NetworkRequest deviceInfoRequest = factory.createNetworkRequest(statsCommand);
        // Only NoNetworkException is caught here; its stack trace is printed and the statistics
        // are not sent again.
        try {
            sendRequest(deviceInfoRequest);
        } catch (NoNetworkException e) {
            e.printStackTrace();
        }
    }



    private void sendRequest(NetworkRequest deviceInfoRequest) throws NoNetworkException {
        // The network manager returns an id for the request. EventKeyBuilder turns that id into
        // the key this listener is subscribed under, which ties the later NetworkResponse to this
        // request.
        long requestId = this.networkManager.sendRequest(deviceInfoRequest, null, this.sslSocketFactory);
        String key = NetworkManager.EventKeyBuilder.getKey(requestId);
        eventBus.subscribe(onRequestSuccess, key, NetworkResponse.class);
    }


    /**
     * One listener instance serves every request. It tells requests apart by the key passed to
     * each callback and unsubscribes that key first, so it reacts once per request.
     */
    private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String key, NetworkResponse event) {
            eventBus.unsubscribe(this, key);
            try {
                NativeInAppResponse inAppResponse = new Gson().fromJson(event.getBody(), NativeInAppResponse.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onException(String key, Exception exception) {
            eventBus.unsubscribe(this, key);

            devLog.d("get device info for DMC failed",exception.getMessage());
            devLog.e(exception,"Get device info failed");

        }
    };


}
