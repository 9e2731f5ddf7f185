package com.melrerel;

import com.melrerel.internal.service.MelrerelPlugin;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.NotificationMode;
import com.melrerel.sdk.BuildConfig;

import java.util.List;

/**
 * Holder read by engage. onStartRemoveNotifications defaults to true, logLevel to RELEASE,
 * notificationMode to BACKGROUND_ONLY and server to TEST when left unset.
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
	public NotificationMode notificationMode = NotificationMode.BACKGROUND_ONLY;
	public boolean forceResend;
	public Server server = Server.TEST;

	public LogLevel logLevel = LogLevel.RELEASE;

	public enum LogLevel {
		CLIENT_DEBUG, RELEASE
	}

	/**
	 * Backend the SDK talks to; the value is its base URL. TEST is the server the build names in
	 * BuildConfig.MELREREL_SERVER_URL.
	 */
	public enum Server {
		TEST(BuildConfig.MELREREL_SERVER_URL);

		private final String value;

		Server(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Maps a value stored from getValue() back to its server; an unknown value gives TEST.
		 */
		public static Server get(String value) {
			for (Server server : values()) {
				if (server.value.equals(value)) {
					return server;
				}
			}
			return TEST;
		}
	}
}
