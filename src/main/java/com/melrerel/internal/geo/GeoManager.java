/*
 * Starts and stops geofencing for the SDK through GeoFenceService work requests and a started flag
 * in shared preferences. startGeoFencing checks the fine location permission, then enqueues
 * service work only when the stored regions timestamp is missing or older than 60 s, and sets the
 * flag either way. stopGeoFencing enqueues a stop-request intent only while the flag is set, then
 * clears it. The geotargeting methods do nothing; startGeoTargeting returns true.
 */
package com.melrerel.internal.geo;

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

public class GeoManager {

    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private static final String TAG = "GeoDataManager";
    //max age of stored regions data before an update is needed
    private static final long GEODATA_MAX_VALID_AGE_MILLIS = 60*1000; //60sec

    /**
     * Used for permission checks, preferences and service intents, in every method that touches
     * them.
     */
    private Context context;

    public GeoManager(Context context) {
        this.context = context;
    }

    /**
     * Returns false only when the permission is missing; otherwise true, whether or not work was
     * enqueued.
     */
    public boolean startGeoFencing() {
        if (!isGeoPermissionsGranted(context)) {
            log.d("Cannot start GeoFencing Service, Permission ACCESS_FINE_LOCATION missing");
            devLog.i("Cannot start GeoFencing Service, Permission ACCESS_FINE_LOCATION missing");
            return false;
        }
        // Example: stored time 100000 ms and now 145000 ms gives a difference of 45000, which is
        // not above 60000, so no work is enqueued; at 161000 ms the difference is 61000 and work
        // is enqueued.
        if (isRegionsDataTooOld()) {
            Intent startMonitoringIntent = new Intent(this.context,GeoFenceService.class);
            GeoFenceService.enqueueWork(this.context,startMonitoringIntent);
        } else {
            log.d("GeoFencing update is not needed");
        }
        // The flag is set even when no work was enqueued, so a later stop still sends a stop
        // request.
        SharedPreferenceUtil.getInstance(context).setGeofenceStarted(true);
        return true;
    }

    public boolean stopGeoFencing() {
        if (SharedPreferenceUtil.getInstance(context.getApplicationContext()).getGeofenceStarted()) {
            Intent stopMonitoringIntent = new Intent(this.context, GeoFenceService.class);
            // This extra marks the intent as a stop request for the same service the start path
            // uses.
            stopMonitoringIntent.putExtra("com.melrerel.STOP_REQUEST_FLAG", true);
            GeoFenceService.enqueueWork(context, stopMonitoringIntent);
            SharedPreferenceUtil.getInstance(context).setGeofenceStarted(false);
        }
        // Returns true even when nothing was started, so the result does not show whether a stop
        // request was sent.
        return true;
    }

    public boolean startGeoTargeting(LocationListener locationListener, LocationRequestOptions locationRequestOptions) {
        return true;
    }

    public void stopGeoTargeting() {

    }


    private boolean isGeoPermissionsGranted(Context context){
        String packageName = context.getPackageName();
        String permissionName = "android.permission.ACCESS_FINE_LOCATION";
        // Only an exact PERMISSION_GRANTED counts; every other result is treated as missing.
        int check =  context.getPackageManager().checkPermission(permissionName,packageName);
        if(check==PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }

    private boolean isRegionsDataTooOld(){
        // -1 means no regions timestamp has been stored, which always counts as too old.
        long updateDate = SharedPreferenceUtil.getInstance(context).getRegionStatusDate(-1L);
        if(updateDate==-1){
            return true;
        }else{
            Date now = getNow();
            Date updateData = new Date(updateDate);
            // A stored time later than now gives a negative difference, which counts as fresh.
            long timeDiffInMillies = now.getTime() - updateData.getTime();
            if(timeDiffInMillies>GEODATA_MAX_VALID_AGE_MILLIS){
                return true;
            }else{
                return false;
            }
        }
    }

    private Date getNow(){
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }
}
