/*
 * Handles geofence transition Intents on the IntentService worker thread and reports each change
 * between inside and outside a region to the server. onHandleIntent builds an SdkConfig from
 * stored keys, injects network dependencies through a Dagger component, validates the
 * GeofencingEvent and passes it to handleTransition. handleTransition compares every triggering
 * geofence with the persisted region-state map and calls sendRegionStatus only when the state
 * flips; sendRegionStatus also keeps a per-region start time in shared preferences. loadRegionsMap
 * waits on a CountDownLatch left by an earlier load for up to three seconds, and saveRegionsMap
 * releases it.
 */
package com.melrerel.internal.geo;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.di.ConfigModule;
import com.melrerel.internal.di.DaggerGeoComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.ServiceModule;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

public class GeoFenceTransitionsIntentService extends IntentService {
    private final Logger logger = LoggerFactory.getDevLogger();
	/**
	 * Longest wait, 3000 ms, in loadRegionsMap for a latch an earlier load has not released.
	 */
	private static final long AWAIT_TIMEOUT_MS = 3000;
	private static final String TAG = "GeoDataManager";
	public static final int REQUEST_CODE = 1235395;

	@Inject
	SSLSocketFactory sslSocketFactory;

	@Inject
	NetworkManager networkManager;

	@Inject
	NetworkRequestFactoryProducer requestFactoryProducer;

	/**
	 * Set by loadRegionsMap and counted down and cleared by saveRegionsMap; non-null means a load
	 * has not yet been followed by a save.
	 */
	private CountDownLatch regionsLock;

	public GeoFenceTransitionsIntentService() {
		super("GeoFenceTransitionsIntentService");
	}

	/**
	 * Missing keys come back as empty strings, so the config is always built, even before the SDK
	 * has stored them.
	 */
	private SdkConfig createSdkConfig(){
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
		String sdkKey = sharedPreferenceUtil.getSdkKey("");
		String fcmKey = sharedPreferenceUtil.getGoogleProjectId("");
		MelrerelOptions melrerelOptions = new MelrerelOptions();
		melrerelOptions.sdkKey = sdkKey;
		melrerelOptions.googleProjectId = fcmKey;
		return new SdkConfig(
				melrerelOptions
		);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SdkConfig config = createSdkConfig();
		// Injection runs for every delivered Intent, before the Intent is checked, so the injected
		// fields are set before sendRegionStatus uses them.
		DaggerGeoComponent.builder()
				.setPlatformModule(new ServiceModule(this, null))
				.setAppModule(new NetworkModule())
				.setGeoModule(new ConfigModule(config))
				.build().inject(this);

		if (intent == null) {
			logger.i("Geofence INTERNAL_ERROR (8)");
			return;
		}
		final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (event == null) {
			logger.i("Empty event data");
			return;
		}
		if (event.hasError()) {
			logger.i("Bad event data, error code:" + event.getErrorCode());
			return;
		}
		handleTransition(event);
	}

	private void handleTransition(GeofencingEvent event){
		int transitionType = event.getGeofenceTransition();
		Location location = event.getTriggeringLocation();
        logger.i("handling transition (" + transitionType + "), location: " +location);
		// Only enter and exit are handled; dwell or any other type returns without touching stored
		// state.
		if (transitionType!=Geofence.GEOFENCE_TRANSITION_ENTER && transitionType!=Geofence.GEOFENCE_TRANSITION_EXIT){
            logger.i("unsupported transition");
			return;
		}
		List<Geofence> geofences = event.getTriggeringGeofences();
		if (geofences == null || geofences.size()==0){
            logger.i("Error - empty geofences list");
			return;
		}
		boolean isEnter = transitionType==Geofence.GEOFENCE_TRANSITION_ENTER;
		long timestamp = Calendar.getInstance().getTimeInMillis();

		// Loaded once per event, so all geofences in one event share and update the same map.
		Map<String, Boolean> regionStates = loadRegionsMap();
        String id = "";
		for (Geofence geofence: geofences) {
			try {
			    id = geofence.getRequestId();
				// An unknown id counts as outside: a first enter is sent, but a first exit only
				// records false without a request.
				Boolean wasEnter = regionStates.get(geofence.getRequestId());
				if (wasEnter == null) {
					wasEnter = false;
				}
				// A non-numeric request id throws NumberFormatException, caught below, so that
				// geofence is neither sent nor recorded.
				long regionId = Long.parseLong(id);
				// Example: stored true and an exit arrives, so true != false and an exit is sent;
				// a second exit finds false and sends nothing.
				if (isEnter != wasEnter){
					sendRegionStatus(regionId, isEnter, String.valueOf(timestamp));
				}
				// Reached only when sending did not throw; after a network failure the old state
				// stays, so the same transition is sent again next time.
				regionStates.put(id, isEnter);
			}
			catch (Exception e){
	            Log.e(TAG, "error in send location crossing for id " + id, e);
			}
			// Saved after each geofence, inside the loop and even after a failure, so earlier
			// updates in the batch persist; only the first save finds a latch to release.
			saveRegionsMap(regionStates);
		}
	}

	private void sendRegionStatus(long regionId, boolean isEnter, String time){

		// Enter is reported as 0, exit as 1.
		final int status = isEnter ? 0 : 1;
		final long timestamp = Calendar.getInstance().getTimeInMillis();
		final String timeZone = TimeZone.getDefault().getID();

		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
		// Defaults are "" for the device id and 0 for the app id when nothing is stored.
		String deviceId = sharedPreferenceUtil.getDeviceId("");
		int appId = sharedPreferenceUtil.getAppId(0);
		String gaid = "";
		double longitude = 0.0;
		double latitude = 0.0;

		// On enter, an existing start time is kept, or the current time is stored before the
		// request is sent. On exit, the stored value is cleared to "" once the request is sent, and
		// this request carries the value read here.
		String startTime = SharedPreferenceUtil.getInstance(this).getRegionStartTimes().get(String.valueOf(regionId));

		if (isEnter) {
			if (TextUtils.isEmpty(startTime)) {
				// No stored start time for this region yet
				startTime = String.valueOf(timestamp);
				SharedPreferenceUtil.getInstance(GeoFenceTransitionsIntentService.this).setRegionStartTime(String.valueOf(regionId), startTime);
			}
		}

		// On an exit for a region with no stored start, startTime is null or empty as read and is
		// sent that way.
		RegionStatus regionStatus = new RegionStatus(deviceId,appId,regionId,gaid,status,timestamp,timeZone,"",longitude,latitude,startTime);
		final NetworkRequest networkRequest = requestFactoryProducer.getNetworkRequestFactory(regionStatus).createNetworkRequest(regionStatus);
		try {
			// A NoNetworkException is rethrown, so the caller does not record the new region
			// state.
			networkManager.sendRequest(networkRequest, null, sslSocketFactory);
		} catch (NoNetworkException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		if (!isEnter) {
			// Cleared only after a successful send, so a failed exit keeps the start time for the
			// retry.
			SharedPreferenceUtil.getInstance(GeoFenceTransitionsIntentService.this).setRegionStartTime(String.valueOf(regionId), "");
		}
		sslSocketFactory.getDefaultCipherSuites();
        logger.i("socket factory is" +sslSocketFactory );
	}

	/**
	 * Synchronized on the service; a wait that times out or is interrupted is only logged and the
	 * read goes ahead. A fresh latch is set before reading, and null is returned if reading the
	 * map throws.
	 */
	synchronized Map<String, Boolean> loadRegionsMap() {
		Map<String, Boolean> regionStates = null;
		if (regionsLock!=null){
			try {
				boolean locked = regionsLock.await(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
				if (!locked){
					Log.w(TAG, "RegionsMap lock released because of timeout");
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "Error: ",e);
			}
		}
		regionsLock = new CountDownLatch(1);

		try {
			regionStates =  SharedPreferenceUtil.getInstance(this).getRegionsMap();

		}
		catch (final Exception e){
			e.printStackTrace();
		}

		return regionStates;
	}

	/**
	 * Releases and clears the latch, then persists the map on the calling thread, so the write is
	 * done before a following load starts.
	 */
	void saveRegionsMap(final Map<String, Boolean> regionStates) {
		// With no latch this only logs; the map is written in both cases.
		if (regionsLock == null){
			Log.w(TAG, "saving regions map,but no lock!");
		}
		else {
			CountDownLatch lock = regionsLock;
			regionsLock = null;
			lock.countDown();
		}

		SharedPreferenceUtil.getInstance(GeoFenceTransitionsIntentService.this).setRegionsMap(regionStates);

	}
}
