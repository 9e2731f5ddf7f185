package com.melrerel;

import com.melrerel.internal.service.MelrerelPlugin;
import com.melrerel.push.NotificationCreator;

import java.util.List;

/**
 * Holder read by engage. onStartRemoveNotifications defaults to true and logLevel defaults to
 * RELEASE when left unset.
 */
public class MelrerelOptions {
	public String sdkKey;
	public String appID;
	public String tenantID;
	public String cepURL;
	public String googleProjectId;
	public boolean onStartRemoveNotifications = true;
	public List<Class<? extends MelrerelPlugin>> plugins;
	public NotificationCreator customNotificationCreator = null;

	public LogLevel logLevel = LogLevel.RELEASE;

	public enum LogLevel {
		CLIENT_DEBUG, RELEASE
	}
}
