/*
 * On the boot-completed broadcast, and only if geofencing is marked as started in preferences,
 * enqueues GeoFenceService with its BOOT_COMPLETE action, which re-monitors the stored regions and
 * then fetches fresh ones.
 */
package com.melrerel.internal.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.util.SharedPreferenceUtil;

public class BootCompleteReceiver extends BroadcastReceiver {

    private final Logger devLog = LoggerFactory.getDevLogger();

    @Override
    public void onReceive(Context context, Intent intent) {
        devLog.i("boot completed");
        // The action check keeps any other broadcast delivered to this receiver from starting
        // geofence work.
        if(intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(context.getApplicationContext());
            if(prefs.getGeofenceStarted()) {
                Intent i = new Intent(context, GeoFenceService.class);
                i.setAction(GeoFenceService.BOOT_COMPLETE);
                GeoFenceService.enqueueWork(context, i);
            }
        }
    }
}
