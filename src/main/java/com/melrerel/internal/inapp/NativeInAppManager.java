/*
 * Forwards in-app calls to three services passed to the four-argument constructor: device-info
 * fetching, in-app event triggering and statistics reporting. Each method is a single delegation
 * and keeps no state beyond those references.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

public class NativeInAppManager {

    private Context context;
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private static final String TAG = "NativeInAppManager";

    private DeviceInfoDMCService deviceInfoDMCService;
    private NativeInAppEventService nativeInAppEventService;
    private StatisticsEventService statisticsEventService;



    /**
     * Only the context is set here, but the forwarding methods dereference the services, so an
     * instance made this way needs them set before use.
     */
    public NativeInAppManager(Context context) {
        this.context = context;
    }

    public NativeInAppManager(Context context, DeviceInfoDMCService deviceInfoDMCService, NativeInAppEventService nativeInAppEventService, StatisticsEventService statisticsEventService) {
        this.context = context;
        this.deviceInfoDMCService = deviceInfoDMCService;
        this.nativeInAppEventService = nativeInAppEventService;
        this.statisticsEventService = statisticsEventService;
    }

    public void getDeviceInfoDMC() {
        this.deviceInfoDMCService.getDeviceInfo();
    }


    public void triggerDMCCallNativeInApp(Context ctx, String event) {
        nativeInAppEventService.triggerInAppEvent(ctx, event);
    }


    /**
     * The statistics service receives the ctx passed here, not the context stored in this object.
     */
    public void sendInAppStatistics(Context ctx, InAppStatistics inAppStatistics) {
        statisticsEventService.triggerStatiticsInApp(ctx, inAppStatistics);
    }


}
