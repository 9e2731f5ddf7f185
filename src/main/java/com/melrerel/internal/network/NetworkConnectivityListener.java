/*
 * Watches connectivity and posts a Boolean on the event bus under NETWORK_CONNECTIVITY_EVENT_KEY
 * each time the platform reports a change. The constructor chooses one of the two inner listeners
 * by API level. Below 21 it registers a broadcast receiver that reads the no-connectivity extra.
 * From 21 up it registers a network callback limited to networks with the internet capability.
 * Both listeners report through sendNetworkStatus, which uses the event bus given at construction.
 */
package com.melrerel.internal.network;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventProducer;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

/**
 * This class tracks network connectivity and post network updates to the event bus
 */
@EventProducer(keys = NetworkConnectivityListener.NETWORK_CONNECTIVITY_EVENT_KEY, eventClass = Boolean.class)
public class NetworkConnectivityListener {

    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();

    public static final String NETWORK_CONNECTIVITY_EVENT_KEY = "NetworkConnectivityListener.event.key";


    private EventBus eventBus;

    /**
     * Receiver for tracking network connectivity on older devices only (API < 21)
     */
    public class NetworkStatusReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false when absent, so a broadcast without it is reported as
            // connected.
            boolean isNetworkConnected = !intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            sendNetworkStatus(isNetworkConnected);
        }
    }

    /**
     * Network callback for newer devices (API >= 21)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public class NetworkCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Holds the networks currently up, so losing one of several does not report offline. For
         * example, with Wi-Fi and cellular both available, losing Wi-Fi leaves cellular in the set
         * and no false event is posted.
         */
        private final Set<Network> availableNetworks = new HashSet<>();

        public void onAvailable(Network network) {
            availableNetworks.add(network);
            // Each onAvailable posts true, even when another network was already up, so
            // subscribers can receive repeated true events.
            sendNetworkStatus(true);
        }

        public void onLost(Network network) {
            availableNetworks.remove(network);
            // False is posted only when the last tracked network is gone.
            if (availableNetworks.isEmpty()) {
                sendNetworkStatus(false);
            }
        }
    }

    /**
     * If API version is < 21, a broadcast receiver will be registered for tracking network connectivity
     * otherwise a network callback will be used.
     */
    public NetworkConnectivityListener(Context context, EventBus eventBus) {
        this.eventBus = eventBus;
        this.devLog.d("Starting NetworkConnectivityListener");

        // The receiver is registered here and no reference to it is kept, so it stays registered
        // for as long as the context keeps it.
        if (Build.VERSION.SDK_INT < 21) {
            context.registerReceiver(
                    new NetworkStatusReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            );
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            android.net.NetworkRequest.Builder builder = new android.net.NetworkRequest.Builder();

            // Only networks offering internet access reach the callback; for example, a local
            // network without internet never counts as connected.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

            cm.registerNetworkCallback(
                    builder.build(),
                    new NetworkCallback()
            );
        }
    }

    private void sendNetworkStatus(boolean isConnected) {
        log.d("Network connected:", isConnected);

        // Subscribers receive the bare Boolean under the fixed key, with no detail about which
        // network changed.
        eventBus.postEvent(NETWORK_CONNECTIVITY_EVENT_KEY, isConnected);
    }
}
