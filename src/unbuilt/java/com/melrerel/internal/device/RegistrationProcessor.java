/*
 * Sends a registration request for a device and reports the outcome through a callback. If sending
 * fails for lack of network, it subscribes to connectivity events and retries at once when the
 * network manager reports the network up, or later when a connected event arrives. The response
 * listener unsubscribes itself from the response key before calling the callback, and a send that
 * goes through drops the connectivity subscription.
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
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import javax.net.ssl.SSLSocketFactory;

public class RegistrationProcessor {

  private final Logger logger = LoggerFactory.getLogger();
  private final Logger errorLog = LoggerFactory.getDevLogger();
  private final NetworkRequestFactoryProducer requestFactoryProducer;
  private final NetworkManager networkManager;
  private final EventBus eventBus;
  /**
   * device and callback hold the current attempt; a second start replaces both, including for any
   * reply still pending.
   */
  private Callback callback;
  private Device device;
  private SSLSocketFactory sslSocketFactory;

  public RegistrationProcessor(
      EventBus eventBus,
      NetworkManager networkManager,
      NetworkRequestFactoryProducer requestFactoryProducer,SSLSocketFactory sslSocketFactory) {
    this.networkManager = networkManager;
    this.requestFactoryProducer = requestFactoryProducer;
    this.eventBus = eventBus;
    this.sslSocketFactory=sslSocketFactory;
  }

  /**
   * Both are stored first because register and the listeners read them from the fields.
   */
  void start(Device device, Callback callback) {
    this.device = device;
    this.callback = callback;
    register();
  }

  private void register() {
    Register register = new Register(device);
    NetworkRequest request =
        requestFactoryProducer.getNetworkRequestFactory(register).createNetworkRequest(register);
    try {
      sendRegistrationRequest(request);
      unsubscribeConnectivity();
    } catch (NoNetworkException e) {
      errorLog.d(e);
      eventBus.subscribe(
          connectivityListener,
          "NetworkConnectivityListener.event.key", Boolean.class);
      retryIfNetworkAvailable();
    }
  }

  private void retryIfNetworkAvailable() {
    if (networkManager.isNetworkAvailable()) {
      register();
    }
  }

  private void sendRegistrationRequest(NetworkRequest request) throws NoNetworkException {
    // Subscribing only after sendRequest returns the id ties the listener to this request's
    // response key.
    long requestId = networkManager.sendRequest(request, null,sslSocketFactory);
    String responseKey = NetworkManager.NetworkResponseKeys.toEventKey(requestId);
    eventBus.subscribe(responseListener, responseKey, NetworkResponse.class);
  }

  private EventListener<NetworkResponse> responseListener = new EventListener<NetworkResponse>() {

    @Override
    public void onEvent(String key, NetworkResponse payload) {
      // Each reply is handled once, since the listener leaves that key before reporting; a missing
      // callback is skipped.
      eventBus.unsubscribe(this, key);
      if (callback != null) {
        callback.onSuccess();
      }
    }

    @Override
    public void onException(String key, Exception exception) {
      eventBus.unsubscribe(this, key);
      logger.d("Registration failed", exception.getMessage());
      errorLog.e(exception, "Registration failed");
      if (callback != null) {
        callback.onFail(exception);
      }
    }
  };

  private void unsubscribeConnectivity() {
    eventBus.unsubscribe(connectivityListener, "NetworkConnectivityListener.event.key");
  }

  private EventListener<Boolean> connectivityListener = new EventListener<Boolean>() {

    // Only a connected event retries; a disconnect is ignored.
    @Override
    public void onEvent(String key, Boolean connected) {
      if (connected) {
        register();
      }
    }

    @Override
    public void onException(String key, Exception exception) {
      errorLog.e(exception);
    }
  };

  /**
   * Implemented by callers in this package, such as DeviceManager.
   */
  interface Callback {

    void onSuccess();

    void onFail(Exception e);
  }
}
