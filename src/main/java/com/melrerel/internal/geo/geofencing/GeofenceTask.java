/*
 * Turns a geofencing event into region enter/exit reports and sends them to a background worker.
 * The run method checks that the event has a triggering location, is an enter or exit transition
 * and has at least one geofence. It then loads a saved map of region id to "inside" flag and
 * compares each geofence against it. A report is built and queued only when the new transition
 * differs from the saved flag. The map is updated and written back to shared preferences after
 * each geofence.
 */
package com.melrerel.internal.geo.geofencing;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class GeofenceTask implements Runnable {

    private final Logger devLog = LoggerFactory.getDevLogger();
    public static final int REQUEST_CODE = 102;
    private final Context context;
    private final GeofencingEvent event;

    public GeofenceTask(Context context, GeofencingEvent event) {
        // Keeps the application context, which outlives any activity context a caller passes in.
        this.context = context.getApplicationContext();
        this.event = event;
    }


    @Override
    public void run() {
        handleTransition(event, context);
    }

    private void handleTransition(GeofencingEvent event, Context context) {
        int transition = event.getGeofenceTransition();
        Location location = event.getTriggeringLocation();
        devLog.i("handling transition (" + transition + "), location: " + location);
        if (location == null) {
            devLog.d("Triggering location is null");
            return;
        }

        // Dwell and any other transition codes are ignored, so only enter and exit reach the
        // comparison below.
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
            devLog.i("unsupported transition");
            return;
        }

        List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
        if (triggeringGeofences == null || triggeringGeofences.isEmpty()) {
            devLog.i("Error - empty geofences list");
            return;
        }

        boolean isEnter = transition == Geofence.GEOFENCE_TRANSITION_ENTER;
        Map<String, Boolean> regionStatus = loadRegionsReportingMap();

        for (Geofence g : triggeringGeofences) {
            String trans = isEnter ? "Enter" : "Exit";
            devLog.i("Geofence triggered: id = " + g.getRequestId() + "; transition " + trans);
            try {

                String id = g.getRequestId();
                // A region with no saved entry counts as outside. A first Enter for id "42" is
                // therefore reported, but a first Exit for it is not.
                boolean triggered = Boolean.TRUE.equals(regionStatus.get(g.getRequestId()));
                // Request ids must be numeric. A non-numeric id throws here and goes to the catch,
                // so its map entry is not updated.
                long idLong = Long.parseLong(id);

                // only report when the stored state differs from the new transition
                if (isEnter != triggered) {
                    RegionStatus rstatus = getRegionStatus(isEnter, idLong, location);
                    GeofencingWorker.enqueueWork(context, rstatus);
                }

                // Saved even when no report was queued, so repeated identical transitions stay
                // silent.
                regionStatus.put(id, isEnter);
            } catch (Exception e) {
                devLog.e("error in send location crossing for id: " + g.getRequestId() + "\n" + e.getMessage());
            }
            // Runs after every geofence, including one whose processing threw, so earlier updates
            // are kept.
            SharedPreferenceUtil.getInstance().setRegionStatus(regionStatus);
        }
    }

    @NonNull
    private static RegionStatus getRegionStatus(boolean isEnter, long idLong, Location location) {
        // Action 0 means enter and 1 means exit in the report.
        int action = isEnter ? 0 : 1;
        // The timestamp is the time the report is built, not the time of the event.
        long enterTimeStampInMils = Calendar.getInstance().getTimeInMillis();
        String timeZone = TimeZone.getDefault().getID();
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance();
        String appId = sharedPreferenceUtil.getAppId("");
        int regionVer = sharedPreferenceUtil.getRegionsVersion(0);
        String alias = sharedPreferenceUtil.getAlias();

        return new RegionStatus(appId, regionVer, idLong,
                alias, action, enterTimeStampInMils,
                timeZone, null, location.getLatitude(), location.getLongitude());
    }

    /**
     * Returns null if reading the preferences throws; the lock is on this task instance only.
     */
    synchronized Map<String, Boolean> loadRegionsReportingMap() {
        Map<String, Boolean> map = null;
        try {
            map = SharedPreferenceUtil.getInstance().getRegionStatusMap();
        } catch (Exception e) {
            devLog.e(e);
        }
        return map;
    }
}
