package com.melrerel;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrerel.analytics.Event;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.badge.ShortcutBadger;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.internal.util.ResultCallback;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.internal.util.Util;
import com.melrerel.push.PushDataReceiver;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A facade access to MappPush modules such as Analytics demographics and push features.
 * The MelrerelOptions are passed to {@link #engage(Application, MelrerelOptions)}.
 *
 * @see #engage(Application, MelrerelOptions)
 */
public class Melrerel {

	private static Logger log = LoggerFactory.getLogger();
	@SuppressWarnings("unused")
	private final Logger devLog = LoggerFactory.getDevLogger();

	private static Melrerel INSTANCE = new Melrerel();

	private int orientation = -1;

	private MelrerelServiceAdapter melrerelServiceAdapter;

	private Application application;

	private Class receiver = PushDataReceiver.class;

	public Class getReceiver() {
		return receiver;
	}

	public void setReceiver(Class receiver) {
		this.receiver = receiver;
	}

	/**
	 * Constructor
	 */
	private Melrerel() {
	}

	private void connectAdapter(Application context, Configuration configuration) {
		if (melrerelServiceAdapter != null) {
			melrerelServiceAdapter.clearActivityLifecycleTracker(context);
		}

		this.application = context;
		this.melrerelServiceAdapter = new MelrerelServiceAdapter(context, configuration);
	}

	/**
	 * Engage Melrerel on application
	 *
	 * @param application an instance of the custom {@link android.app.Application}
	 * @param opts        an object which contains all configuration parameters
	 */
	public static void engage(Application application, MelrerelOptions opts) {
		log.i("Starting Melrerel");
		SharedPreferenceUtil.getInstance(application).setGoogleProjectId(opts.googleProjectId);
		SharedPreferenceUtil.getInstance(application).setSDKKey(opts.sdkKey);
		SharedPreferenceUtil.getInstance(application).setCEPURL(opts.cepURL);
		SharedPreferenceUtil.getInstance(application).setAppId(opts.appID);
		SharedPreferenceUtil.getInstance(application).setTenantId(opts.tenantID);

		SharedPreferenceUtil.getInstance(application).setRemove(opts.onStartRemoveNotifications);
		SharedPreferenceUtil.getInstance(application).setNotificationMode(opts.notificationMode);
		SharedPreferenceUtil.getInstance(application).setForceRestart(opts.forceResend);
		SharedPreferenceUtil.getInstance(application).setServer(opts.server.getValue());

		if (TextUtils.isEmpty(opts.googleProjectId)) {
			log.w("No googleProjectId set in options. Push messages will be unavailable");
		}
		try {
			SharedPreferenceUtil.getInstance(application).setBadgeCount(0);
			ShortcutBadger.removeCount(application);
		} catch (Exception e) {

		}
		Configuration configuration = new Configuration(opts);
		LoggerFactory.setLogLevel(configuration.getUserLogLevel());
		log = LoggerFactory.getLogger();
		INSTANCE.connectAdapter(application, configuration);

	}

	/**
	 * Engage Melrerel on application
	 *
	 * @param application an instance of the custom {@link android.app.Application}
	 */
	public static void engage(Application application) {
		final MelrerelOptions melrerelOptions = getOptionsFromConfigurationFile(application);
		if (isValidMelrerelOptions(melrerelOptions)) {
			engage(application, melrerelOptions);
		} else {
			log.e("Configuration file not found");
		}
	}


	private static boolean isValidMelrerelOptions(MelrerelOptions melrerelOptions) {
		return melrerelOptions != null && !melrerelOptions.sdkKey.equals("") && !melrerelOptions.googleProjectId.equals("");
	}

	public static MelrerelOptions getOptionsFromConfigurationFile(Application application){
		SharedPreferenceUtil sharedPref = SharedPreferenceUtil.getInstance(application);
		MelrerelOptions melrerelOptions = new MelrerelOptions();
		melrerelOptions.sdkKey = sharedPref.getSDKKey("");
		melrerelOptions.googleProjectId = sharedPref.getGoogleProjectId("");
		melrerelOptions.cepURL = sharedPref.getCEPURL("");
		melrerelOptions.appID = sharedPref.getAppId("");
		melrerelOptions.tenantID = sharedPref.getTenantId("");
		melrerelOptions.onStartRemoveNotifications = sharedPref.getRemove(true);
		melrerelOptions.notificationMode = sharedPref.getNotificationMode();
		melrerelOptions.server = MelrerelOptions.Server.get(sharedPref.getServer());
		return melrerelOptions;
	}

	public static void setOrientation(Application application, int orientation) {
		SharedPreferenceUtil.getInstance(application).setOrientation(orientation);
	}

	public DeviceInfo getDeviceInfo() {
		return melrerelServiceAdapter.getDeviceInfo();
	}

	public interface OnInitCompletedListener {
		void onInitCompleted(boolean success, Exception error);
	}

	public void addInitListener(OnInitCompletedListener initCompletedListener) {
		melrerelServiceAdapter.addInitListener(initCompletedListener);
	}

	/**
	 * Check if Melrerel is ready to send requests to the server.
	 *
	 * @return true if Melrerel is ready to send requests.
	 */
	public boolean isReady() {
		return melrerelServiceAdapter.isQueryReady();
	}

	/**
	 * Get an instance of the Melrerel SDK.
	 *
	 * @return a {@link Melrerel} instance.
	 * @throws IllegalStateException if {@link #engage(Application, MelrerelOptions)} has not been called
	 */
	public static Melrerel instance() {
		if (INSTANCE.melrerelServiceAdapter == null) {
			throw new IllegalStateException("You must call engage() method before accessing the Melrerel instance");
		}
		return INSTANCE;
	}

	public RequestStatus reportEvent(Event event) {
		return melrerelServiceAdapter.reportEvent(event);
	}

	/**
	 * Function used to set an alias on the server
	 *
	 * @param alias unique alias
	 * @return status of the request
	 */
	public RequestStatus setAlias(String alias){
		return melrerelServiceAdapter.setAlias(alias);
	}

	/**
	 * Function used to get the alias used by the device from the server.
	 *
	 * @return status of the request
	 */
	public RequestStatus getAliasFromServer(boolean persist,final GetAliasCallback callback){
		return melrerelServiceAdapter.getAliasFromServer(persist, callback);
	}

	public RequestStatus getCustomAttributes(boolean persist, final List<String> items, final GetCustomAttributesCallback callback){
		return melrerelServiceAdapter.getCustomAttributes(persist, items, callback);
	}

	/**
	 * This function will return the local alias (will not contact the server)
	 *
	 * @return the locally saved alias
	 */
	public String getAlias(){
		return melrerelServiceAdapter.getAlias();
	}

	/**
	 * Used to set the device's registration to true or false.
	 *
	 * @param registrationState true if device is registered to push
	 * @return status of the request
	 */
	public RequestStatus setDeviceRegistrationState(boolean registrationState){
		return melrerelServiceAdapter.setDeviceRegistrationState(registrationState);
	}

	public static RequestStatus handleRichPush(Context context, Intent intent) {
		return Util.handleRichPush(context, intent);
	}

	/**
	 * Add an audience id to the devices audience ids.
	 *
	 * @param tag Audience id to add to device
	 * @return status of the request
	 */
	public RequestStatus addTag(String tag){
		return melrerelServiceAdapter.addTags(tag);
	}

	/**
	 * Remove a specific audience id from audience ids.
	 *
	 * @param tag Audience id to remove from device
	 * @return status of the request
	 */
	public RequestStatus removeTag(String tag){
		return melrerelServiceAdapter.removeTags(tag);
	}

	/**
	 * @return all tags saved locally
	 */
	public Set<String> getTags(){
		return melrerelServiceAdapter.getTags();
	}

	/**
	 * Get an attribute from internal with matching key
	 *
	 * @param key Key of matching attribute to retrieve
	 * @return Value of attribute found
	 */
	public String getAttributeStringValue(String key) {
		return melrerelServiceAdapter.getAttributeStringValue(key);
	}

	/**
	 * Set one custom attribute with one string value.
	 *
	 * @param key   The key of the attribute to set the value on.
	 * @param value The value of the attribute.
	 * @return status of the request
	 */
	public RequestStatus setAttribute(String key, String value) {
		return melrerelServiceAdapter.setCustomAttribute(key, value);
	}

	/**
	 * Set one custom attribute with one numeric value.
	 *
	 * @param key   The key of the attribute to set the value on.
	 * @param value The value of the attribute.
	 * @return status of the request
	 */
	public RequestStatus setAttribute(String key, Number value){
		return melrerelServiceAdapter.setCustomAttribute(key, value);
	}

	/**
	 * Set one custom attribute with one boolean value.
	 *
	 * @param key   The key of the attribute to set the value on.
	 * @param value The value of the attribute.
	 * @return status of the request
	 */
	public RequestStatus setAttribute(String key, Boolean value){
		return melrerelServiceAdapter.setCustomAttribute(key, value);
	}

	/**
	 * Set one custom attribute with one {@link Date} value.
	 *
	 * @param key   The key of the attribute to set the value on.
	 * @param value The value of the attribute.
	 * @return status of the request
	 */
	public RequestStatus setAttribute(String key, Date value) {
		return melrerelServiceAdapter.setCustomAttribute(key, value);
	}

	public static void removeBadgeNumber(Context context){
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nMgr != null) {
			nMgr.cancelAll();
		}
		SharedPreferenceUtil.getInstance(context).setBadgeCount(0);
		ShortcutBadger.removeCount(context);
	}

	/**
	 * Remove a specific attribute
	 *
	 * @param attribute Any attribute to remove
	 */
	public void removeAttribute(String attribute){
		melrerelServiceAdapter.removeAttribute(attribute);
	}

	public boolean isPushEnabled() {
		return melrerelServiceAdapter.isPushEnabled();
	}

	public RequestStatus setPushEnabled(boolean isAllowed){
		return melrerelServiceAdapter.setPushEnabled(isAllowed);
	}

	//GeoFencing ------

	/**
	 * Start geofencing; returns false if Melrerel is not ready
     */
    public boolean startGeoFencing(){
        if (instance().isReady()){
            return melrerelServiceAdapter.startGeoFencing();
        } else {
            return false;
        }
    }

	/**
	 * Start geofencing through the geofencing client, which needs no ready service; the outcome
	 * reaches the callback (may be null) as a status string.
	 */
	public void startGeoFencing(ResultCallback<String> callback){
		MappGeofencingClient.startGeofencing(application, callback);
	}

	/**
	 * Stop geofencing; returns false if Melrerel is not ready
     */
	public boolean stopGeoFencing(){
		if (instance().isReady()){
			boolean stopped = melrerelServiceAdapter.stopGeoFencing();
			// after the service path, which stops only what its stored started flag says is running
			MappGeofencingClient.stopGeofencing(application, null);
			return stopped;
		} else {
			return false;
		}
	}

    //GeoFencing ------

	public void getDeviceInfoDMC(){
		if (instance().isReady()){
			melrerelServiceAdapter.getDeviceInfoDMC();
		}
	}

	/**
	 * Triggers a DMC inapp call for the given event
	 *
	 * @param eventType the string with the full tag name
	 */
	@Deprecated
	public void triggerDMCCallInApp(Context ctx, String eventType){
		if (instance().isReady()){
			melrerelServiceAdapter.triggerDMCCallInApp(ctx, eventType);
		}
	}

	//InApp

	/**
	 * Will trigger a specific inapp
	 *
	 * @param context current context
	 * @param eventType the trigger name
	 */
	public void triggerInApp(Context context, String eventType){
		if (instance().isReady()){
			melrerelServiceAdapter.triggerInApp(context, eventType);
		}
	}

	/**
	 * Get all inbox messages
	 *
	 * @param context current context
	 */
	public void fetchInboxMessages(Context context){
		if (instance().isReady()){
			melrerelServiceAdapter.fetchInboxMessages(context, "app_inbox", -1);
		}
	}

	/**
	 * Get specific inbox message by templateID
	 *
	 * @param context current context
	 * @param templateID inapp templateID
	 */
	public void fetchInboxMessage(Context context, int templateID){
		if (instance().isReady()){
			melrerelServiceAdapter.fetchInboxMessages(context, "app_inbox", templateID);
		}
	}

	/**
	 * Send inapp statistics to the server
	 *
	 * @param context Current context (Activity)
	 * @param stat Stat to send
     */
	public void triggerStatistcs(Context context, InAppStatistics stat){
		if (instance().isReady()){
			melrerelServiceAdapter.sendInAppStatistics(context, stat);
		}
	}

	//InApp

	/**
	 * Used to check if current device installation has been registered to push server
	 *
	 * @return true if device is registered
	 */
	public boolean isDeviceRegistered(){
		return melrerelServiceAdapter.isDeviceRegistered();
	}

	/**
	 * Logs out the device; does nothing if Melrerel is not ready
	 *
	 * @param context current application
	 * @param pushEnable push enabled flag passed to the logout
	 */
	public void logOut(Application context, boolean pushEnable) {
		if (instance().isReady()) {
			melrerelServiceAdapter.logOut(context, pushEnable);
		}
	}

	public Activity getLastActivity(){
		return melrerelServiceAdapter.getActivity();
	}
}
