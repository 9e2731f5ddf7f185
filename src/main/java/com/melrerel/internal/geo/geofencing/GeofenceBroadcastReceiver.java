/*
 * Receives geofence transition broadcasts and turns each enter or exit into a RegionStatus report
 * that is queued on GeofencingWorker. Events are dropped if they cannot be parsed, if they carry
 * an error, or if geofencing is not marked as started in SharedPreferenceUtil. A stored map from
 * region id to "reported inside" stops repeats, because a report is queued only when the
 * transition differs from the stored state. A second stored map keeps one event id per visit; it
 * is set on enter and cleared on exit, so both reports of a visit share that id.
 */
package com.melrerel.internal.geo.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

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

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

	public static final int REQUEST_CODE = 102;
	private final Logger devLog = LoggerFactory.getDevLogger();

	@Override
	public void onReceive(Context context, Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		if (geofencingEvent == null) {
			devLog.i("Empty event data");
			return;
		}
		if (geofencingEvent.hasError()) {
			devLog.i("Bad event data, error code:" + geofencingEvent.getErrorCode());
			return;
		}
		if (SharedPreferenceUtil.getInstance(context.getApplicationContext()).getGeofenceStarted()) {
			handleTransition(geofencingEvent, context);
		}

	}

	private void handleTransition(@NonNull GeofencingEvent geofencingEvent, @NonNull Context context) {

		int transition = geofencingEvent.getGeofenceTransition();
		Location location = geofencingEvent.getTriggeringLocation();

		devLog.i("handling transition (" + transition + "), location: " + location);
		// Dwell transitions and any other codes are logged and ignored.
		if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
			devLog.i("unsupported transition");
			return;
		}

		List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
		if (triggeringGeofences.size() == 0) {
			devLog.i("Error - empty geofences list");
            return;
        }
        boolean isEntering = (transition == Geofence.GEOFENCE_TRANSITION_ENTER);

        // This map is loaded once and then updated per fence. It is written back after each fence,
        // so earlier fences keep their new state even if a later fence fails.
        Map<String, Boolean> regionsStatusMap = loadRegionsReportingMap(context);

        for (Geofence geofence : triggeringGeofences) {
			String transitionData = isEntering ? "Enter" : "Exit";
            devLog.i("Geofence triggered: id = " + geofence.getRequestId() + "; transition " + transitionData);
            
            try {
                String requestIdStr = geofence.getRequestId();
				Boolean reportWasPerformed = regionsStatusMap.get(geofence.getRequestId());
				// A region with no stored entry counts as not reported, that is, outside.
				reportWasPerformed = reportWasPerformed != null && reportWasPerformed;

				// Request ids must be numeric. A non-numeric id throws here and is caught below,
				// so that fence's stored state stays unchanged.
				long id = Long.parseLong(requestIdStr);

				// Example: entering a region stored as false queues a report and stores true. A
				// repeated enter finds true and only rewrites true. An exit with no stored entry
				// compares false with false and sends nothing.
				if (isEntering != reportWasPerformed) {
					// An enter is sent as status 0 and an exit as 1.
					int status = isEntering ? 0 : 1;
					long currentTime = Calendar.getInstance().getTimeInMillis();
					String currentTimeZone = TimeZone.getDefault().getID();

					SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context.getApplicationContext());
					String appId = sharedPreferenceUtil.getAppId("");
					int version = sharedPreferenceUtil.getRegionsVersion(0);

					Map<String, String> outputMap = SharedPreferenceUtil.getInstance(context.getApplicationContext()).getRegionStatusMapID();
					String eventId = outputMap.get(String.valueOf(id));
					// On enter, an existing event id is reused. Otherwise the current time in
					// milliseconds becomes the id and is stored under the region id, so the
					// matching exit can send the same id.
					if (isEntering) {
						if (TextUtils.isEmpty(eventId)) {
							eventId = String.valueOf(currentTime);
							String finalEventId = eventId;
							SharedPreferenceUtil.getInstance(context.getApplicationContext()).putRegionStatusID(String.valueOf(id), finalEventId);
						}
					}
					String alias = sharedPreferenceUtil.getAlias();
					RegionStatus regionsCommand = new RegionStatus(
							appId, version,
							id, alias,
							status, currentTime,
							currentTimeZone, null,
							// Without a triggering location the fence's centre is reported.
							location != null ? location.getLatitude() : geofence.getLatitude(),
							location != null ? location.getLongitude() : geofence.getLongitude(), eventId);
					// The exit report has already captured eventId above, so clearing the stored
					// id only affects the next visit, which will create a new one.
					if (!isEntering) {
						SharedPreferenceUtil.getInstance(context.getApplicationContext()).putRegionStatusID(String.valueOf(id), "");
					}

					// Sending happens later in the worker, once a network is connected. The state
					// update below does not wait for that send.
					GeofencingWorker.enqueueWork(context, regionsCommand);
				}
				// here we update geofence status
				regionsStatusMap.put(requestIdStr, isEntering);
            } catch (Exception e) {
            	devLog.i("error in send location crossing for id");
            }
            // The map is saved after every fence, including a fence whose id failed to parse.
            SharedPreferenceUtil.getInstance(context.getApplicationContext()).setRegionStatus(regionsStatusMap);
        }
    }

	/**
	 * Returns null if reading the preferences throws. The synchronized modifier serialises calls
	 * only on the same receiver instance.
	 */
	synchronized Map<String, Boolean> loadRegionsReportingMap(Context context) {
		Map<String, Boolean> outputMap = null;
		try {
			outputMap = SharedPreferenceUtil.getInstance(context.getApplicationContext()).getRegionStatusMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputMap;
	}


}
