/*
 * Holds the collaborators for in-app work: a context, an event bus, a network manager, a
 * request-factory producer and an SSL socket factory. The constructor sets them, and the members
 * injector in this package can also write the non-private fields. It sends no requests itself.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

public class InAppService {

    private final Logger devLog = LoggerFactory.getDevLogger();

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
     * A shared, fixed-size list of device-info keys. Arrays.asList allows set but throws on add or
     * remove.
     */
    public static List<String> deviceKeys = Arrays.asList("alias", "dmc_user_id", "realUDID", "pushToken");

    public InAppService(Context context, EventBus eventBus, NetworkManager networkManager,
                        NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory  = sslSocketFactory;
    }

    public void InAppService() {
    }

}
