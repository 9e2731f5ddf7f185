/*
 * Turns Android connectivity changes into Boolean events posted on the event bus under EVENT_KEY,
 * where true means connected. The constructor picks the source by OS level. Below API 21, a
 * broadcast receiver for CONNECTIVITY_ACTION reads the noConnectivity extra. From API 21, a
 * NetworkCallback tracks networks with the INTERNET capability. Both paths end in
 * notifyConnectivity, which logs the value and posts it. Registration happens once, in the
 * constructor.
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
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventProducer;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

@EventProducer(keys = NetworkConnectivityListener.EVENT_KEY, eventClass = Boolean.class)
public class NetworkConnectivityListener {
    private final Logger connectionLogger = LoggerFactory.getLogger();
    private final Logger startLogger = LoggerFactory.getSilentLogger();
    public static final String EVENT_KEY = "NetworkConnectivityListener.event.key";

    private EventBus eventBus;

    public class NetworkStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            // A missing extra defaults to false, so a broadcast without it is reported as
            // connected, and noConnectivity=true posts false.
            final boolean noConnectivity = extras.getBoolean("noConnectivity", false);

            notifyConnectivity(!noConnectivity);
        }
    }

    /**
     * Used from API 21 on. Each matching network reports separately, so false is posted only once
     * no matching network remains up.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Guarded by its own lock so that add, remove and the emptiness check each see a
         * consistent set.
         */
        private final Set<Network> availableNetworks = new HashSet<Network>();

        @Override
        public void onAvailable(Network network) {
            synchronized (availableNetworks) {
                availableNetworks.add(network);
            }
            // Posted for every network that becomes available, so subscribers can receive true
            // several times in a row.
            notifyConnectivity(true);
        }

        @Override
        public void onLost(Network network) {
            final boolean stillConnected;
            synchronized (availableNetworks) {
                availableNetworks.remove(network);
                // The check happens inside the lock and the posting outside it: with networks A
                // and B up, losing A leaves {B} and posts true.
                stillConnected = !availableNetworks.isEmpty();
            }
            notifyConnectivity(stillConnected);
        }
    }


    public NetworkConnectivityListener(Context context, EventBus eventBus) {
        this.eventBus = eventBus;
        startLogger.debug("Starting NetworkConnectivityListener");
        // The broadcast receiver serves releases before API 21, and network callbacks serve API 21
        // and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.registerReceiver(new NetworkStatusReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkRequest.Builder builder = new android.net.NetworkRequest.Builder();
            // Only networks that declare internet capability trigger onAvailable and onLost.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            android.net.NetworkRequest build = builder.build();
            connectivityManager.registerNetworkCallback(build, new ConnectivityCallback());
        }
    }

    /**
     * The value is posted as a boxed Boolean, matching the eventClass declared on the class
     * annotation.
     */
    private void notifyConnectivity(boolean b) {
        connectionLogger.debug("Network connected:", b);
        eventBus.postEvent(EVENT_KEY, b);
    }
}
