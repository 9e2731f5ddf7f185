/*
 * Routes in-app work to separate services: device info lookup, HTML in-app events, native in-app
 * events, inbox fetching and display, and statistics. Each public method forwards its arguments to
 * one service and adds no logic of its own, so the constructor used decides which methods can
 * work.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

public class InAppManager {
	private Context context;
	
	private final Logger log = LoggerFactory.getLogger();
	private final Logger devLog = LoggerFactory.getDevLogger();
	private static final String TAG = "InAppManager";
	
	private DeviceInfoDMCService deviceInfoDMCService;
	private InAppEventService inAppEventService;
	private InAppInboxEventService inAppInboxEventService;
	private StatisticsEventService statisticsEventService;
	private NativeInAppEventService nativeInAppEventService;
	/**
	 * Sets only the context, so every delegating method on such an instance has a null service.
	 */
	public InAppManager(Context context) {
		super();
		this.context = context;
		
	}
	
	/**
	 * Leaves the native service null, so triggerInApp and showInAppForInbox need the six-argument
	 * constructor.
	 */
	public InAppManager(Context context, DeviceInfoDMCService deviceInfoDMCService, InAppEventService inAppEventService,
			InAppInboxEventService inAppInboxEventService, StatisticsEventService statisticsEventService) {
		
		this.context = context;
		this.deviceInfoDMCService = deviceInfoDMCService;
		this.inAppEventService = inAppEventService;
		this.inAppInboxEventService = inAppInboxEventService;
		this.statisticsEventService = statisticsEventService;
	}
	public InAppManager(Context context, DeviceInfoDMCService deviceInfoDMCService, InAppEventService inAppEventService,
						InAppInboxEventService inAppInboxEventService, StatisticsEventService statisticsEventService, NativeInAppEventService nativeInAppEventService) {

		this.context = context;
		this.deviceInfoDMCService = deviceInfoDMCService;
		this.inAppEventService = inAppEventService;
		this.inAppInboxEventService = inAppInboxEventService;
		this.statisticsEventService = statisticsEventService;
		this.nativeInAppEventService = nativeInAppEventService;
	}
	/**
	 * Call to trigger get device info API method
	 *
	 */
	public void getDeviceInfoDMC() {
		deviceInfoDMCService.getDeviceInfo();
	}
	
	/**
	 * Call to trigger InApp event API method
	 * @param ctx Context
	 * @param event Custom event in-app trigger key
	 */
	public void triggerDMCCallInApp(Context ctx, String event) {
	
		// triggerInAppEvent is inherited by InAppEventService from InApp.
		inAppEventService.triggerInAppEvent(ctx, event);
	
	}

	/**
	 * Call to trigger native InApp event API method
	 * @param ctx Context
	 * @param event Custom event in-app trigger key
	 */
	public void triggerInApp(Context ctx, String event) {

		nativeInAppEventService.triggerInAppEvent(ctx, event);
	}
	
	/**
	 * Results arrive asynchronously through the inbox listener, not as a return value.
	 */
	public void fetchInboxMessages(Context ctx, String eventKey, int templateId) {

		inAppInboxEventService.triggerInAppInboxEvent(ctx, eventKey, templateId);
	}
	
	public void showInAppForInbox(Context ctx, APXInboxMessage apxInboxMessage) {
		nativeInAppEventService.showInAppForInbox(ctx, apxInboxMessage);
	}

	public void sendInAppStatistics(Context ctx, InAppStatistics inAppStatistics) {
		// Forwards the statistics object unchanged to StatisticsEventService.
		statisticsEventService.triggerStatiticsInApp(ctx, inAppStatistics);
	}
}
