/*
 * Builds the SDK's runtime settings once, at construction, by copying values from the user's
 * options. It also resolves two endpoints: the base URL comes from the chosen server or a build
 * constant, and the CEP URL comes from an explicit option or the base URL.
 */
package com.melrerel.internal;

import android.text.TextUtils;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.service.MelrerelPlugin;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.NotificationMode;
import com.melrerel.sdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

	public static final String MELREREL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public String defaultUrl = "https://backend-test.example";


	private MelrerelOptions.LogLevel userLogLevel = MelrerelOptions.LogLevel.RELEASE;

	public final String sdkKey;
	public final String googlePid;
	public final List<Class<? extends MelrerelPlugin>> plugins;
	public boolean onStartRemoveNotifications;
	public final NotificationCreator customNotificationCreator;
	public String appId;
	public String tenantId;
	public NotificationMode notificationMode;
	public boolean updateOnStart;
	public String baseUrl;
	public String cepURL;
	public MelrerelOptions.Server serverUrl = MelrerelOptions.Server.TEST;


	public Configuration(MelrerelOptions options) {
		this.sdkKey = options.sdkKey;
		this.googlePid = options.googleProjectId;
		this.userLogLevel = options.logLevel;

		plugins = new ArrayList<>();
		// The plugins are copied into a new list, so later changes to the options' list do not
		// reach it. A null list leaves it empty.
		if (options.plugins != null)
			plugins.addAll(options.plugins);
		this.onStartRemoveNotifications = options.onStartRemoveNotifications;
		this.customNotificationCreator = options.customNotificationCreator;
		this.appId = options.appID;
		this.tenantId = options.tenantID;
		this.notificationMode = options.notificationMode;
		this.updateOnStart = options.forceResend;
		this.serverUrl = options.server;

		// Must follow the serverUrl assignment, since getServerUrl reads it. A null server falls
		// back to the build constant, and an empty result falls back to defaultUrl.
		this.baseUrl = getServerUrl();
		// With no CEP URL given, every "/charon" in the base URL is removed, e.g. a base ending in
		// /charon/v1 ends in /v1.
		this.cepURL = (options.cepURL != null && !options.cepURL.isEmpty()) ? options.cepURL : baseUrl.replace("/charon","");
	}

	public MelrerelOptions.LogLevel getUserLogLevel() {
		return userLogLevel;
	}

	private String getServerUrl() {
		String serverUrl = this.serverUrl != null ? this.serverUrl.getValue() : BuildConfig.MELREREL_SERVER_URL;
		if(TextUtils.isEmpty(serverUrl)){
			return defaultUrl;
		}
		return serverUrl;
	}

}
