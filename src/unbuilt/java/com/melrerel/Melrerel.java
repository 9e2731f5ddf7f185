package com.melrerel;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrerel.analytics.Event;
import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.badge.ShortcutBadger;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.storage.model.PushRecord;
import com.melrerel.internal.service.ClientService;
import com.melrerel.internal.util.ArgumentChecks;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.push.PushDataReceiver;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the SDK. The only instance is sharedInstance, so every instance method runs on
 * the object handed out by instance().
 */
public class Melrerel {
	private static Logger log = LoggerFactory.getLogger();
	private Class receiver=PushDataReceiver.class;

	public Class getReceiver() {
		return receiver;
	}

	public void setReceiver(Class receiver) {
		this.receiver = receiver;
	}

	/**
	 * Fired when the Melrerel SDK has finished initialization.
	 */
	public interface OnInitCompletedListener {
		void onInitCompleted(boolean successfullyEngaged, Exception errorException);
	}
	private final Logger logger;
	private ClientService service;
	/**
	 * Created eagerly with no service. service stays null until engage() runs, and instance()
	 * checks exactly that.
	 */
	private static Melrerel sharedInstance = new Melrerel();

	private int unsetValue = -1;

	private Melrerel() {
		this.logger = LoggerFactory.getInternalLogger();
	}

	/**
	 * The old service is stopped before being replaced, so calling engage() again leaves only one
	 * ClientService in use.
	 */
	private void initService(Application application, SdkConfig sdkConfig) {
		if (this.service != null) {
			this.service.stop(application);
		}
		this.service = new ClientService(application, sdkConfig);
	}

	/**
	 * Options are written to shared preferences first, so engage(Application) can rebuild them on
	 * a later start.
	 */
	public static void engage(Application application, MelrerelOptions options) {

		log.i("Starting Melrerel");
		SharedPreferenceUtil.getInstance(application).setGoogleProjectId(options.googleProjectId);
		SharedPreferenceUtil.getInstance(application).setSdkKey(options.sdkKey);
		SharedPreferenceUtil.getInstance(application).setCepUrl(options.cepURL);
		SharedPreferenceUtil.getInstance(application).setAppId(options.appID);
		SharedPreferenceUtil.getInstance(application).setTenantId(options.tenantID);
		SharedPreferenceUtil.getInstance(application).setRemoveNotificationsOnStart(options.onStartRemoveNotifications);

		// A missing project id only logs a warning; engage goes on without it.
		if (TextUtils.isEmpty(options.googleProjectId)) {
			log.w("No googleProjectId set in options. Push messages will be unavailable");
		}

		// The badge is reset on every engage. Any exception here is swallowed so a badge failure
		// cannot stop the rest of engage.
		try {
			SharedPreferenceUtil.getInstance(application).setBadgeNumber(0);
			ShortcutBadger.updateBadge(application);
		}catch (Exception e){


		}

		SdkConfig sdkConfig = new SdkConfig(options);
		// The static logger is fetched again only after the level is set, so later logging here
		// uses a logger obtained under the configured level.
		LoggerFactory.setLogLevel(sdkConfig.getLogLevel());
		log = LoggerFactory.getLogger();
		sharedInstance.initService(application, sdkConfig);
		
	}

	/**
	 * Rebuilds options only from stored values. Plugins, customNotificationCreator and logLevel
	 * are not stored, so they take their MelrerelOptions defaults.
	 */
	public static void engage(Application application) {
		MelrerelOptions options = getOptionsFromConfigurationFile(application);
		if (isValidOptions(options)) {
			engage(application, options);
		} else {
			log.e("Configuration file not found");
		}
	}

	/**
	 * Null gives false. Otherwise both sdkKey and googleProjectId must be non-empty.
	 */
	private static boolean isValidOptions(MelrerelOptions options) {
		if (options == (null)) {
			return false;
		}
		if ((!options.sdkKey.equals("")) && (!options.googleProjectId.equals(""))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Missing stored strings come back as "", and onStartRemoveNotifications as true.
	 */
	public static MelrerelOptions getOptionsFromConfigurationFile(
			Application application) {
		SharedPreferenceUtil pptions = SharedPreferenceUtil
				.getInstance(application);
		MelrerelOptions options = new MelrerelOptions();
		options.sdkKey = pptions.getSdkKey("");
		options.googleProjectId = pptions.getGoogleProjectId("");
		options.cepURL=pptions.getCepUrl("");
		options.appID=pptions.getAppId("");
		options.tenantID=pptions.getTenantId("");
		options.onStartRemoveNotifications =pptions.getRemoveNotificationsOnStart(true);

		return options;
	}

	public static void setOrientation(Application application,int ornt) {
		SharedPreferenceUtil pptions = SharedPreferenceUtil
				.getInstance(application);
		pptions.setOrientation(ornt);

		
	}

	public DeviceInfo getDeviceInfo() {
		return service.getDeviceInfo();
	}

	public void addInitListener(OnInitCompletedListener listener) {
		service.addInitListener(listener);
	}

	public boolean isReady() {
		return service.isReady();
	}

	/**
	 * @throws IllegalStateException if Melrerel wasn't engaged yet.
	 * @return A singleton instance of Melrerel. You must call
	 *         {@link #engage(android.app.Application, MelrerelOptions)} method
	 *         before using it.
	 */
	public static Melrerel instance() {
		// service is assigned only in initService, so a null here means engage() has not run yet.
		if (sharedInstance.service == null) {
			throw new IllegalStateException(
					"You must call "
							+ "engage() method before accessing the Melrerel instance");
		}
		return sharedInstance;
	}

	public RequestStatus reportEvent(Event event) {
		return service.reportEvent(event);
	}

	/**
	 * 
	 * @param alias
	 *            Sent to Melrerel for the device.
	 */
	public RequestStatus setAlias(String alias) {
		return service.setAlias(alias);
	}

	/**
	 * @return The alias set to the device.
	 */
	public String getAlias() {
		return service.getAlias();
	}

	public RequestStatus setDeviceRegistrationState(boolean isActive) {
		return service.setDeviceRegistrationState(isActive);
	}

	public static RequestStatus handleRichPush(Context context, Intent intent) {
		return ArgumentChecks.handleRichPush(context, intent);
	}

	/**
	 * Sends a new tag value to Melrerel.
	 */
	public RequestStatus addTag(String tag) {
		return service.addTags(new String[] { tag });
	}

	/**
	 * Removes a tag from Melrerel.
	 */
	public RequestStatus removeTag(String tag) {
		return service.removeTags(new String[] { tag });
	}

	/**
	 * @return The tags set for the device.
	 */
	public Set<String> getTags() {
		return service.getTags();
	}

	public String getAttributeStringValue(String key) {
		return service.getAttributeStringValue(key);
	}

	public RequestStatus setAttribute(String key, String value) {
		return service.setAttribute(key, value);
	}

	public RequestStatus setAttribute(String key, Number value) {
		return service.setAttribute(key, value);
	}

	public RequestStatus setAttribute(String key, Boolean value) {
		return service.setAttribute(key, value);
	}

	public RequestStatus setAttribute(String key, Date value) {
		return service.setAttribute(key, value);
	}

	/**
	 * Cancels every notification this app shows. It then zeroes the stored badge count before
	 * updateBadge, in the same order engage uses.
	 */
	public static void removeBadgeNumber(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if ((notificationManager != null))
			notificationManager.cancelAll();

		SharedPreferenceUtil.getInstance(context).setBadgeNumber(0);
		ShortcutBadger.updateBadge(context);
		
	}

	public void removeAttribute(String key) {
		service.removeAttribute(key);
	}

	/**
	 * Return true if push notifications are enabled for this app.
	 * 
	 * @return isPushEnabled
	 */
	public boolean isPushEnabled() {
		return service.isPushEnabled();
	}

	/**
	 * Opts the current user in or out of all push notifications.
	 */
	public RequestStatus setPushEnabled(boolean enablePush) {
		return service.setPushEnabled(enablePush);
	}
	
	/**
	 * Start Geo Fencing on this device (Location Based Services). 
	 * 
	 * @return False if the SDK is not ready, else the service's result.
	 */
	public boolean startGeoFencing() {
		// instance() throws IllegalStateException before engage(), so this method throws rather
		// than returning false in that case.
		return instance().isReady() ? service.startGeoFencing() : false;
	}

	/**
	 * Start Geo Targeting on this device (Location Based Services). 
	 * 
	 * @return False if the SDK is not ready, else the service's result.
	 */
	public boolean startGeoTarggeting() {
		return instance().isReady() ? service.startGeoFencing() : false;
	}

	/**
	 * Stop Geo Fencing on this device.
	 */
	public void stopGeoFencing() {
		if (instance().isReady()) {
			service.stopGeoFencing();
		}
	}
	
	/**
	 * Sends the device's information to Melrerel.
	 */
	public void getDeviceInfoDMC() {
		if (instance().isReady()) {
			service.sendDeviceInfoDMC();
		}
	} 
	public void triggerDMCCallInApp(Context context ,String eventName) {
		if (instance().isReady()) {
			service.triggerDMCCallInApp(context,eventName);
		}
	}
	
	public void fetchInboxMessages(Context context) {
		if (instance().isReady()) {
			// Same call as fetchInboxMessage, with -1 passed in place of a message id.
			service.fetchInbox(context,"app_inbox",-1);
		}
	}
	
	public void fetchInboxMessage(Context context ,int msgId) {
		if (instance().isReady()) {
			service.fetchInbox(context,"app_inbox",msgId);
		}
	}
	
	public void triggerStatistcs(Context context , InAppStatistics statistics) {
		if (instance().isReady()) {
			service.triggerStatistics(context,statistics);
		}
	}

	public static List<PushRecord> test(Context context){
		return ArgumentChecks.getStoredPushMessages(context);
	}
	
	/**
	 * Returns whether the device is registered.
	 */
	public boolean isDeviceRegistered() {
		return service.isDeviceRegistered();
	}
}
