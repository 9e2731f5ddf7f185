/*
 * Wraps the fused location client to deliver high-accuracy location updates, either to a
 * LocationCallback on the main looper or through a broadcast PendingIntent to
 * LocationBroadcastReceiver. The constructor chosen decides which path is used. The interval
 * setters must run before startLocationUpdates, because each request is built from the current
 * field values. stopLocationUpdates removes whichever registration exists and drops the client, so
 * the instance is single-use.
 */
package com.melrerel.internal.geo.geofencing;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.IntRange;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

@SuppressLint("MissingPermission")
public class FusedLocationProvider {

	private FusedLocationProviderClient fusedLocationProviderClient;
	private LocationCallback locationCallback;
	private PendingIntent pendingIntent;

	/**
	 * The defaults ask for an update every 30 s and accept one no more often than every 5 s.
	 */
	private long interval = TimeUnit.SECONDS.toMillis(30);
	private long fastestInterval = TimeUnit.SECONDS.toMillis(5);

	/**
	 * Callback mode leaves pendingIntent null, so startLocationUpdates takes the callback branch.
	 */
	public FusedLocationProvider(Context context, LocationCallback locationCallback) {
		init(context);
		this.locationCallback = locationCallback;
	}

	/**
	 * Broadcast mode creates the PendingIntent up front, so the same object is used to start
	 * updates and to remove them.
	 */
	public FusedLocationProvider(Context context) {
		init(context);
		pendingIntent = getLocationPendingIntent(context);
	}

	public void startLocationUpdates() {
		// If both were set, the PendingIntent would win. With neither set, this call does nothing.
		if (pendingIntent != null) {
			fusedLocationProviderClient.requestLocationUpdates(getLocationRequest(), pendingIntent);
		} else if (locationCallback != null) {
			fusedLocationProviderClient.requestLocationUpdates(getLocationRequest(), locationCallback, Looper.getMainLooper());
		}
	}

	private void init(Context context) {
		fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
	}

	private LocationRequest getLocationRequest() {
		return LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(interval)
				.setFastestInterval(fastestInterval);
	}

	public PendingIntent getLocationPendingIntent(Context context) {
		Intent intent = new Intent(context, LocationBroadcastReceiver.class);
		// FLAG_MUTABLE is added only above Android 11 (R). With its fixed request code and
		// FLAG_UPDATE_CURRENT, an existing matching PendingIntent is updated, not duplicated.
		return PendingIntent.getBroadcast(context,
				LocationBroadcastReceiver.LOCATION_REQUEST_CODE, intent, Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * A value below 10 is ignored and the previous interval is kept. For example, setInterval(5)
	 * leaves 30000 ms and setInterval(60) stores 60000 ms. The method returns this for chaining.
	 */
	public FusedLocationProvider setInterval(@IntRange(from = 10) int seconds) {
		if (seconds >= 10) {
			interval = TimeUnit.SECONDS.toMillis(seconds);
		}
		return this;
	}

	/**
	 * The same rule applies with a floor of 5. setFastestInterval(3) keeps the current value,
	 * while setFastestInterval(8) stores 8000 ms.
	 */
	public FusedLocationProvider setFastestInterval(@IntRange(from = 5) int seconds) {
		if (seconds >= 5) {
			fastestInterval = TimeUnit.SECONDS.toMillis(seconds);
		}
		return this;
	}

	public void stopLocationUpdates() {
		if (locationCallback != null) {
			fusedLocationProviderClient.removeLocationUpdates(locationCallback);
			locationCallback = null;
		}
		if (pendingIntent != null){
			fusedLocationProviderClient.removeLocationUpdates(pendingIntent);
			// Cancelling voids the PendingIntent for the whole system, so a later
			// getLocationPendingIntent call creates a new one.
			pendingIntent.cancel();
			pendingIntent = null;
		}
		fusedLocationProviderClient = null;
	}

	/**
	 * Returns the client's cached last fix, which may complete with a null location. This call
	 * does not start updates.
	 */
	public Task<Location> getLocation() {
		return fusedLocationProviderClient.getLastLocation();
	}

}
