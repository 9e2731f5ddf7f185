package com.melrerel.internal.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

public class BootCompleteReceiver extends BroadcastReceiver {
    private final Logger logger = LoggerFactory.getLogger();

    /**
     * Handle boot completed intent by starting the service to reregister all operative regions on boot.
     *
     * @param context {@link Context}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        logger.i("boot completed");
        // A null intent or any other action is ignored. Geofences do not survive a reboot, so boot
        // completion re-enqueues the service to register the stored regions again.
        if(intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            Intent regionsIntent = new Intent(context, GeoFenceService.class);
            regionsIntent.setAction(GeoFenceService.ACTION_BOOT_COMPLETE);
            GeoFenceService.startWork(context, regionsIntent);
        }
    }
}
