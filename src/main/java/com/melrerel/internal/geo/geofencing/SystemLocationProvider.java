/*
 * Wraps the platform LocationManager. It picks the best enabled provider for fine accuracy,
 * requests updates delivered as broadcasts to LocationBroadcastReceiver through one PendingIntent,
 * returns the last known fix, and removes the updates on stop. The constructor creates the
 * PendingIntent, and stopLocationUpdates cancels it and clears both fields.
 */
package com.melrerel.internal.geo.geofencing;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

public class SystemLocationProvider {

    private LocationManager locationManager;
    private PendingIntent pendingIntent;

    public SystemLocationProvider(Context context){
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        pendingIntent = getLocationPendingIntent(context);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {

        String provider = getBestProvider();
        if (provider == null) {
            return;
        }
        // Updates are requested at most every 5,000 ms, and only after the device moves at least
        // 50 metres.
        locationManager.requestLocationUpdates(provider, 5000L, 50.0F, pendingIntent);
    }

    private String getBestProvider(){
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers. A null result means none is
        // enabled, and both callers then skip their work.
        return locationManager.getBestProvider(criteria, true);
    }

    public PendingIntent getLocationPendingIntent(Context context) {
        Intent intent = new Intent(context, LocationBroadcastReceiver.class);
        // Request code 123 keeps this PendingIntent separate from the geofence one (102).
        // FLAG_MUTABLE is added above API 30 so the system can attach the location extra.
        return PendingIntent.getBroadcast(context, 123, intent, Build.VERSION.SDK_INT <= 30 ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @SuppressLint("MissingPermission")
    public Location getLocation(){
        String provider = getBestProvider();
        if (provider == null) {
            return null;
        }
        // Returns the provider's cached fix, which can be null or old, without asking for a new
        // one.
        return locationManager.getLastKnownLocation(provider);
    }

    public void stopLocationUpdates(){
        // Removes the updates registered with this PendingIntent, then cancels it. Setting it to
        // null makes a second call skip both steps.
        if (pendingIntent != null) {
            locationManager.removeUpdates(pendingIntent);
            pendingIntent.cancel();
            pendingIntent = null;
        }
        locationManager = null;
    }

}
