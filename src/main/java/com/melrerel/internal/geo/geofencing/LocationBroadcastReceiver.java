/*
 * Receives broadcasts that carry Play services location results and logs each result it finds. A
 * private helper, updateGeofencing, restarts geofencing through the SDK. It does so only when
 * shared preferences mark geofencing as started, the result has a last location, and the stored
 * region status date is more than two hours old.
 */
package com.melrerel.internal.geo.geofencing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;

import com.melrerel.Melrerel;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.location.LocationResult;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LocationBroadcastReceiver extends BroadcastReceiver {

    public static final int LOCATION_REQUEST_CODE = 101;

    private final Logger devLog;
    /**
     * Two hours, or 7,200,000 ms. A stored status date older than this makes updateGeofencing call
     * startGeoFencing again.
     */
    private final long LOCATION_VALIDITY_MS = TimeUnit.HOURS.toMillis(2);
    /**
     * Set only inside updateGeofencing, so it stays null until that method runs.
     */
    private SharedPreferenceUtil sharedPrefs;

    public LocationBroadcastReceiver(){
        devLog = LoggerFactory.getDevLogger();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // extractResult gives null when the intent holds no location result, and such
            // broadcasts are dropped without logging.
            LocationResult locationResult = LocationResult.extractResult(intent);
            if(locationResult != null) {
                this.devLog.d("intent: " + locationResult.toString());
            }
        }
    }

    private void updateGeofencing(Context context, @NonNull LocationResult locationResult){
        sharedPrefs = SharedPreferenceUtil.getInstance(context);
        Location location = locationResult.getLastLocation();
        // A missing date reads as 0. For example, now = 1,000,000,000,000 gives an elapsed time
        // far above 7,200,000, so a start flag with no stored date always triggers a restart.
        long lastUpdated = sharedPrefs.getRegionStatusDate(0L);
        long now = new Date().getTime();
        boolean geofenceActive = sharedPrefs.getGeofenceStarted();


        if(geofenceActive && location != null){
            if(now - lastUpdated > LOCATION_VALIDITY_MS){
                // startGeoFencing goes through Melrerel.instance(), so the SDK is engaged first
                // when its service adapter does not exist yet.
                if(MelrerelServiceAdapter.getInstance() == null){
                    Melrerel.engage((Application) context.getApplicationContext());
                }
                Melrerel.instance().startGeoFencing(null);
            }
        }
    }
}
