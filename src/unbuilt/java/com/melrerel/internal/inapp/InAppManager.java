/*
 * Forwards each public call to one of four service objects and adds no logic of its own. The
 * device-info, in-app event, inbox and statistics calls each go to exactly one service. The
 * services come only from the five-argument constructor.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

public class InAppManager {

    private Context context;
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private final static String TAG = InAppManager.class.getSimpleName();
    private DeviceInfoDMCService deviceInfoDMCService;
    private InAppEventService inAppEventService;
    private InAppInboxEventService inAppInboxEventService;
    private StatisticsEventService statisticsEventService;

    /**
     * Sets only the context; every public method needs the service it forwards to, so these must
     * come from the other constructor.
     */
    public InAppManager(Context context) {
        this.context = context;
    }

    public InAppManager(Context context, DeviceInfoDMCService deviceInfoDMCService, InAppEventService inAppEventService, InAppInboxEventService inAppInboxEventService, StatisticsEventService statisticsEventService) {
        this.context = context;
        this.deviceInfoDMCService = deviceInfoDMCService;
        this.inAppEventService = inAppEventService;
        this.inAppInboxEventService = inAppInboxEventService;
        this.statisticsEventService = statisticsEventService;
    }

    /**
     * Starts the asynchronous device-info request; results are stored by DeviceInfoDMCService, not
     * returned here.
     */
    public void getDeviceInfoDMC(){
        deviceInfoDMCService.getDeviceInfo();
    }

    public void triggerDMCCallInApp(Context appContext, String eventName) {
        inAppEventService.triggerInAppEvent(appContext, eventName);
    }

    /**
     * The event name and template ID are passed through unchanged to the inbox service.
     */
    public void fetchInboxMessages(Context appContext, String eventName, int templateId) {
        inAppInboxEventService.triggerInAppInboxEvent(appContext, eventName, templateId);
    }

    public void sendInAppStatistics(Context appContext, InAppStatistics sdkInAppStatistics) {
        statisticsEventService.triggerStatiticsInApp(appContext, sdkInAppStatistics);
    }
}
