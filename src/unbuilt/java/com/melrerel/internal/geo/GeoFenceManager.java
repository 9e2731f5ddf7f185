/*
 * Decides whether a geofencing refresh should run and hands the work to GeoFenceService through an
 * Intent. startGeoFencing first requires the fine-location permission, then reads the last geo
 * update time from SharedPreferenceUtil and starts the service only when nothing is stored or more
 * than one minute has passed. stopGeoFencing starts the same service with an Intent carrying a
 * boolean stop flag.
 */
package com.melrerel.internal.geo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melrerel.internal.geo.geotargeting.LocationListener;
import com.melrerel.internal.geo.geotargeting.LocationRequestOptions;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.util.Calendar;
import java.util.Date;

public class GeoFenceManager {
    private final Logger logger =  LoggerFactory.getLogger();
    private final Logger eventLogger =  LoggerFactory.getDevLogger();
	private static final String TAG = "GeoDataManager";
	private Context context;

	/**
	 * 60 × 1000 = 60000 ms; isUpdateNeeded needs elapsed time strictly greater than this.
	 */
	private static final long UPDATE_INTERVAL_MS = 60 * 1000; // 1 Min

	public GeoFenceManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns false only when the permission is missing; it returns true whether or not the
	 * service was started, so true means permission is held, not that an update ran.
	 */
	public boolean startGeoFencing() {
		boolean hasLocationPermission = hasLocationPermission(context);
		if (!hasLocationPermission) {
            logger.d("Cannot start GeoFencing Service, Permission ACCESS_FINE_LOCATION missing");
            return false;
		} else {
		    if (isUpdateNeeded()) {
                final Intent intent = new Intent(context, GeoFenceService.class);
                GeoFenceService.startWork(context, intent);
            } else {
                logger.d("GeoFencing update is not needed");
            }
			return true;
		}
	}

	public boolean startLocationUpdates(LocationListener listener, LocationRequestOptions locationOptions) {
        return true;
	}

	public void stopLocationUpdates() {
	}

	public void stopGeoFencing() {
		final Intent intent = new Intent(context, GeoFenceService.class);
		// The service is started exactly as in startGeoFencing, so this boolean extra is the only
		// thing that marks the Intent as a stop request.
		intent.putExtra("com.melrerel.STOP_REQUEST_FLAG", true);
		GeoFenceService.startWork(context, intent);
	}

	private boolean hasLocationPermission(Context context) {
		String packageName = context.getPackageName();
		// Only fine location counts; an app holding just coarse location gets false and geofencing
		// is not started.
		int permissionCheck = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName);
		return permissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	/*Checks if time elapsed from last update > the update interval defined*/
	private boolean isUpdateNeeded() {
		final SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
		// -1 is returned when no time is stored, so it serves as the first-run marker checked
		// below.
		long lastUpdated = sharedPreferenceUtil.getLastGeoUpdateTime(-1L);
		if (lastUpdated == -1) { //first time start geofencing
			return true;
		} else {
			// Example: stored 10:00:00, now 10:00:45 gives 45000 ms, not above 60000, so false; at
			// 10:01:01 it is 61000, so true. A clock moved backwards gives a negative value and
			// also false.
			long msSinceLastUpdate = getCurrentDate().getTime() - (new Date(lastUpdated)).getTime(); //Time elapsed since the last update
			if (msSinceLastUpdate > UPDATE_INTERVAL_MS) { //Check if requires update
				return true;
			} else {
				return false;
			}
		}
	}
	private Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}

}
