/*
 * Sends the device registration request and retries it when the network comes back. register
 * stores the device and callback, which the retries reuse, then tryRegister builds a Register
 * request and sends it; the reply arrives on the event bus under a key built from the request's
 * sequence id, and the listener passes success or failure to the callback. When sending throws
 * NoNetworkException, it subscribes to connectivity events, retries on a connected event, and also
 * checks connectivity once right away.
 */
package com.melrerel.internal.device;

import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import javax.net.ssl.SSLSocketFactory;

public class RegistrationProcessor {

	private final Logger log;
	private final Logger devLog;

	private final NetworkRequestFactoryProducer networkRequestProducer;
	private final NetworkManager networkManager;
	private final EventBus eventBus;

    private SSLSocketFactory sslSocketFactory;



	/**
	 * Each register call overwrites these; retries and the response listener use the latest
	 * values.
	 */
	private Device device;
	private Callback callback;

	public RegistrationProcessor(EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
		this.log = LoggerFactory.getLogger();
		this.devLog = LoggerFactory.getDevLogger();

		this.networkManager = networkManager;
		this.networkRequestProducer = networkRequestProducer;
		this.eventBus = eventBus;
        this.sslSocketFactory = sslSocketFactory;
    }

	void register(Device device, Callback callback) {
		this.device = device;
		this.callback = callback;
		tryRegister();
	}

	private void tryRegister() {
		Register cmd = new Register(device);
		NetworkRequestFactory factory = networkRequestProducer.getNetworkRequestFactory(cmd);
		NetworkRequest request = factory.createNetworkRequest(cmd);
		try {

			sendRequest(request);
			// After a successful send, the connectivity subscription is dropped so later
			// connectivity events start no further attempt.
			stopListenToNetwork();


		} catch (NoNetworkException e) {
			devLog.d(e);
			// Subscribing before the check means a connection reported right after the check still
			// triggers a retry.
			eventBus.subscribe(onNetworkListener, "NetworkConnectivityListener.event.key", Boolean.class);
			doubleCheckConnectivity();
		}
	}

	/**
	 * retries registration right away if the network is available again
	 */
	private void doubleCheckConnectivity() {
		if (networkManager.isNetworkAvailable()) {
			tryRegister();
		}
	}

	private void sendRequest(NetworkRequest request) throws NoNetworkException {
		long seqId = networkManager.sendRequest(request, null, sslSocketFactory);
		// The response for this request is posted under a key derived from its sequence id, so the
		// listener hears only this request.
		String eventKey = NetworkManager.EventKeyBuilder.getKey(seqId);
		eventBus.subscribe(onRequestSuccess, eventKey, NetworkResponse.class);
	}

	private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {

		@Override
		public void onEvent(String key, NetworkResponse event) {
			// Unsubscribing first ensures each request's response reaches the callback once.
			eventBus.unsubscribe(this, key);
			if (callback != null) {
				callback.onSuccess(event);
			}
		}

		@Override
		public void onException(String key, Exception e) {
			eventBus.unsubscribe(this, key);
			log.d("Registration failed", e.getMessage());
			devLog.e(e, "Registration failed");
            if (callback != null) {
                callback.onFail(e);
            }
        }
    };

	private void stopListenToNetwork() {
		eventBus.unsubscribe(onNetworkListener, "NetworkConnectivityListener.event.key");
	}

	private EventListener<Boolean> onNetworkListener = new EventListener<Boolean>() {

		@Override
		public void onEvent(String key, Boolean isConnectedToNetwork) {
			// Only connected events retry; disconnected events are ignored.
			if (isConnectedToNetwork) {
				tryRegister();
			}
		}

		@Override
		public void onException(String key, Exception e) {
			devLog.e(e);
		}
	};

	/**
	 * onSuccess receives the raw response, which DeviceManager parses; onFail receives the
	 * exception posted for the request.
	 */
	interface Callback {
		void onSuccess(NetworkResponse networkResponse);
		void onFail(Exception e);
	}
}
