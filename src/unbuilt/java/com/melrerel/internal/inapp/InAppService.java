/*
 * Holds a context, the same four network collaborators used by DeviceInfoDMCService and a static
 * list of device keys. The constructor assigns them directly, and InAppService_MembersInjector can
 * also write the four @Inject fields.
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
     * Uses dmc_user_id and realUDID and has no pushToken_bk, unlike
     * DeviceInfoDMCService.deviceKeys.
     */
    public static List<String> deviceKeys = Arrays.asList("alias", "dmc_user_id", "realUDID", "pushToken");

    /**
     * Assigns the context and the four collaborators without any Dagger component.
     */
    public InAppService(Context context, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        this.devLog = LoggerFactory.getDevLogger();
        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
    }

    public void InAppService() {

    }
}
