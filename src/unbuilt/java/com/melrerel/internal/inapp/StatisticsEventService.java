/*
 * Sends one in-app statistics record to the server. triggerStatiticsInApp wraps an InAppStatistics
 * in a Stats command and adds a push_enabled flag taken from stored preferences. It then asks the
 * producer for the factory registered for Stats, builds the request, sends it through the
 * NetworkManager and passes the response to NetworkManager.ResponseHandler. When the EventBus
 * calls the onRequestSuccess listener, the listener first unsubscribes itself from that event
 * name, then parses the body as an InAppMessageResponse or logs the failure.
 */
package com.melrerel.internal.inapp;

import android.content.Context;
import android.text.TextUtils;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.api.command.Stats;
import com.melrerel.internal.inapp.model.InAppMessageResponse;
import com.melrerel.internal.inapp.model.InAppStatistics;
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

	public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";
	public static final String ABOUT_BLANK = "about:blank";

	private final Logger devLog = LoggerFactory.getDevLogger();
	private Context context;
	EventBus eventBus;
	NetworkManager networkManager;
	NetworkRequestFactoryProducer networkRequestProducer;
	SSLSocketFactory sslSocketFactory;
	DeviceManager deviceManager;
	
	@SuppressWarnings("unused")
	private Logger log = LoggerFactory.getLogger();

	public StatisticsEventService(Context context, DeviceManager deviceManager, EventBus eventBus,
								  NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {

		this.context = context;
		this.eventBus = eventBus;
		this.networkManager = networkManager;
		this.networkRequestProducer = networkRequestProducer;
		this.sslSocketFactory = sslSocketFactory;
		this.deviceManager = deviceManager;
	}

	public void triggerStatiticsInApp(Context context, InAppStatistics inAppStatistics) {
		// The stored context is overwritten first, so the preference lookup below reads through
		// the caller's context rather than the one given to the constructor.
		this.context = context;
		Stats stats = new Stats(inAppStatistics);
		stats.context=context;
			// Raw map obtained from Stats and modified in place; push_enabled is the key
			// StatisticsNetworkRequestFactory reads for its push flag.
			HashMap hashMap = stats.getDmcMapAttributes();

		Map<String, ?> sharedPrefMap = SharedPreferenceUtil.getInstance(this.context).getAllPreferences();
		// Yields "true" only when a pushToken preference exists and is non-empty; a missing key or
		// an empty token gives "false". The value is cast to CharSequence, so a stored value that
		// is not text throws ClassCastException here.
		if (sharedPrefMap.containsKey("pushToken") &&  !TextUtils.isEmpty((CharSequence) sharedPrefMap.get("pushToken")))
			hashMap.put("push_enabled", "true");
		else
		{

			hashMap.put("push_enabled", "false");
		}

		// The lookup uses the exact runtime class of stats, so the producer passed to the
		// constructor must register Stats or this returns null.
		NetworkRequestFactory networkRequestFactory = networkRequestProducer.getNetworkRequestFactory(stats);
		NetworkRequest networkRequest = networkRequestFactory.createNetworkRequest(stats);

		// Only NoNetworkException is caught; it is printed and the method returns normally, so the
		// caller cannot tell that nothing was sent.
		try{
			sendRequest(networkRequest);
		} catch (NoNetworkException e) {
			e.printStackTrace();
		}
	}


	private void sendRequest(NetworkRequest networkRequest) throws NoNetworkException {
		NetworkManager.ResponseHandler.handle(networkManager.sendRequest(networkRequest, null, sslSocketFactory));
	}

	private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {

		@Override
		public void onEvent(String event, NetworkResponse e) {
			eventBus.unsubscribe(onRequestSuccess, event);
			try {
				InAppMessageResponse mInboxResponse = new Gson().fromJson(e.getBody(), InAppMessageResponse.class);
				if(mInboxResponse != null ) {
				}
			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}

		@Override
		public void onException(String event, Exception e) {
			eventBus.unsubscribe(onRequestSuccess, event);
			devLog.d("get device info for DMC failed", e.getMessage());
			devLog.e(e, "Get device info failed");
		}
	};
}
