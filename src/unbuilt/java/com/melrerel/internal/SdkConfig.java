/*
 * Copies MelrerelOptions into the settings the SDK runs with, keeping its own plugin list and
 * setting the server URL when built.
 */
package com.melrerel.internal;

import android.text.TextUtils;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.service.MelrerelPlugin;
import com.melrerel.push.NotificationCreator;

import java.util.ArrayList;
import java.util.List;

public class SdkConfig {
	/**
	 * The pattern has no time zone or fractional seconds.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public final String sdkKey;
	public final String googleProjectId;
	public String serverUrl;
	public String devServerUrl = "http://dev.push-sdk.example";

    public String cepURL;
	public String appId;
	public String tenantId;
	private MelrerelOptions.LogLevel logLevel = MelrerelOptions.LogLevel.RELEASE;
	public final List<Class<? extends MelrerelPlugin>> plugins;
	public final NotificationCreator notificationCreator;
	public boolean removeNotificationsOnStart;

	public SdkConfig(MelrerelOptions options) {
		sdkKey = options.sdkKey;
		googleProjectId = options.googleProjectId;
		logLevel = options.logLevel;
		// A fresh list means later changes to options.plugins don't reach the config, and null
		// plugins give an empty list.
		plugins = new ArrayList<>();
		if (options.plugins != null) plugins.addAll(options.plugins);
		removeNotificationsOnStart = options.onStartRemoveNotifications;
		notificationCreator = options.customNotificationCreator;

        cepURL = options.cepURL;
		appId = options.appID;
		tenantId = options.tenantID;
        // The URL comes from defaultServerUrl, not from options.server.
        serverUrl = defaultServerUrl();

	}

	public MelrerelOptions.LogLevel getLogLevel() {
		return logLevel;
	}

	private String defaultServerUrl() {
		String url = "https://api.push-sdk.example";
		// devServerUrl is returned only when url is empty.
		return TextUtils.isEmpty(url) ? devServerUrl : url;
	}
}
