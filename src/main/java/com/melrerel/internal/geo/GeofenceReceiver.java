/*
 * Handles geofence broadcasts and turns each real enter or exit into an alarm that carries a
 * RegionStatus to AlarmReceiver. onReceive rebuilds the configuration from stored preferences,
 * injects its fields, checks the event and goes on only when the stored started flag is set.
 * handleTransition loads the per-region status map once, compares each triggering fence against
 * its last recorded status, schedules an alarm only when the status changed, and saves the map.
 * The latch field pairs loadRegionsReportingMap with saveRegionsReportingMap: a load waits up to
 * three seconds for an earlier save to release it.
 */
package com.melrerel.internal.geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.DaggerGeofenceComponent;
import com.melrerel.internal.di.GeofenceComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.ReceiverModule;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

public class GeofenceReceiver extends BroadcastReceiver {

   private static final String TAG = "GeofenceReceiver";
   /**
    * Upper bound in milliseconds that a load waits on an unreleased latch; after it the load goes
    * on anyway and logs a warning.
    */
   private static final long MAX_WAITING_TIME_MILLIS = 3000;
   private final Logger devLog = LoggerFactory.getDevLogger();

   @Inject
   SSLSocketFactory sslSocketFactory;
   @Inject
   NetworkManager networkManager;
   @Inject
   NetworkRequestFactoryProducer networkRequestProducer;
   /**
    * Non-null from a load until the next save, which clears the field and counts the latch down.
    */
   private java.util.concurrent.CountDownLatch mMapLockedLatch;

   /**
    * Builds options from the stored SDK key, project id and server, with an empty string as the
    * default for the key and project id.
    */
   private Configuration getConfiguration(Context context) {
      SharedPreferenceUtil spUtil = SharedPreferenceUtil.getInstance(context.getApplicationContext());
      String sdkKey = spUtil.getSDKKey("");
      String projectNumber = spUtil.getGoogleProjectId("");

      MelrerelOptions options = new MelrerelOptions();
      options.sdkKey = sdkKey;
      options.googleProjectId = projectNumber;
      options.server = MelrerelOptions.Server.get(SharedPreferenceUtil.getInstance(context).getServer());

      return new Configuration(options);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      devLog.d("Geofence onReceive");

      Configuration config = getConfiguration(context);
      // A new component is built and injected on every broadcast, before the intent is checked, so
      // a null intent still pays for the injection.
      GeofenceComponent appComponent = DaggerGeofenceComponent.builder().
              receiverModule(new ReceiverModule(context, null))
              .networkModule(new NetworkModule())
              .configurationModule(new ConfigurationModule(config)).build();

      appComponent.inject(this);

      if (intent == null) {
         devLog.i("Geofence INTERNAL_ERROR (8)");

         return;
      }

      GeofencingEvent data = GeofencingEvent.fromIntent(intent);
      if (data == null) {
         devLog.i("Empty event data");
         return;
      }
      if (data.hasError()) {
         devLog.i("Bad event data, error code:" + data.getErrorCode());
         return;
      }

      // Valid events are dropped silently unless the stored started flag is true.
      boolean isGeoFenceStarted = SharedPreferenceUtil.getInstance(context.getApplicationContext()).getGeofenceStarted();

      if (isGeoFenceStarted) {
         handleTransition(data, context);
      }
   }

   private void handleTransition(GeofencingEvent data, Context context) {
      int transitionType = data.getGeofenceTransition();
      Location location = data.getTriggeringLocation();

      devLog.i("handling transition (" + transitionType + "), location: " + location);

      // Only enter and exit go on; any other transition type, such as dwell, ends handling here.
      if (transitionType != Geofence.GEOFENCE_TRANSITION_ENTER
              && transitionType != Geofence.GEOFENCE_TRANSITION_EXIT) {

         devLog.i("unsupported transition");

         return;
      }

      List<Geofence> geofences = data.getTriggeringGeofences();

      if (geofences == null || (geofences != null && geofences.size() == 0)) {
         devLog.i("Error - empty geofences list");
         return;
      }
      final boolean isEnter = (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER);
      long regionId;
      // Loaded once before the loop; this also arms a fresh latch that the first save in the loop
      // releases.
      Map<String, Boolean> regionsStatusMap = loadRegionsReportingMap(context);
      for (Geofence g : geofences) {
         String event = isEnter ? "Enter" : "Exit";
         devLog.i("Geofence triggered: id = " + g.getRequestId() + "; transition " + event);

         try {
            String idInString = g.getRequestId();
            // if no entry for this id, we consider that the status was exit before, so if we got exit now, we don't do
            // anything
            Boolean regionStatus = regionsStatusMap.get(g.getRequestId());
            // A missing entry counts as exit; for example, with no entry, an exit event gives
            // false == false and reports nothing, while an enter event gives true != false and is
            // reported.
            boolean lastStatusIsEnter = (regionStatus == null) ? false : regionStatus.booleanValue();
            // A request id that is not a number throws here and lands in the catch, so no alarm is
            // set and its map entry is not updated.
            regionId = Long.parseLong(idInString);
            // Only a change of status is reported; a repeated enter or exit just rewrites the same
            // value.
            if (isEnter != lastStatusIsEnter) {
               // 0 stands for enter and 1 for exit in the command.
               final int triggerType = isEnter ? 0 : 1;
               final long triggerTimeInMils = Calendar.getInstance().getTimeInMillis();
               final String timeZone = TimeZone.getDefault().getID();
               SharedPreferenceUtil pref = SharedPreferenceUtil.getInstance(context.getApplicationContext());
               final String appID = pref.getAppId("");
               final int versionID = pref.getRegionsVersion(0);
               final Map<String, String> outputMap = SharedPreferenceUtil.getInstance(context.getApplicationContext()).getRegionStatusMapID();
               // Holds the time of the first enter, in milliseconds, for this region; for example,
               // an enter at time T stores "T", a second enter keeps "T", and the later exit sends
               // "T" before clearing the stored value to empty.
               String ttl = outputMap.get(String.valueOf(regionId));
               if (isEnter) {
                  if (TextUtils.isEmpty(ttl)) {
                     ttl = String.valueOf(triggerTimeInMils);
                     SharedPreferenceUtil.getInstance(context.getApplicationContext()).putRegionStatusID(String.valueOf(regionId), ttl);
                  }
               } else {
                  SharedPreferenceUtil.getInstance(context.getApplicationContext()).putRegionStatusID(String.valueOf(regionId), "");
               }
               pref.getDMCDeviceInfoMapfromSP();

               String alias = pref.getAlias();
               String dmcUserId = null;
               RegionStatus command = new RegionStatus(appID, versionID, regionId, alias, triggerType,
                       triggerTimeInMils, timeZone, dmcUserId,
                       // Without a triggering location the fence's centre is reported.
                       location != null ? location.getLatitude() : g.getLatitude(),
                       location != null ? location.getLongitude() : g.getLongitude(), ttl);
               // The command is not sent from here; it is passed to AlarmReceiver through a
               // scheduled broadcast.
               setAlarmForHandlingGeofenceTransition(context, command);

            }
            regionsStatusMap.put(idInString, isEnter);
         } catch (Exception ex) {
            devLog.i("error in send location crossing for id");
         }
         // Runs once per triggering geofence. It releases the latch and persists the map.
         saveRegionsReportingMap(regionsStatusMap, context);
      }
   }

   /**
    * Synchronized on the receiver, so concurrent loads queue; it waits for an earlier save, arms a
    * new latch and returns null if the read throws.
    */
   synchronized Map<String, Boolean> loadRegionsReportingMap(Context context) {
      // This should release immediately, if there is normal behavior before that is should not  block as just waiting a few
      // sec to see what happens here
      // If it didn't and timer passed, then release it and continue


      Map<String, Boolean> map = null;

      if (mMapLockedLatch != null) {
         try {
            // await returns false when the wait times out rather than when the latch is counted
            // down.
            boolean saveFinishedBeforeTimeout = mMapLockedLatch.await(MAX_WAITING_TIME_MILLIS, TimeUnit.MILLISECONDS);
            if (!saveFinishedBeforeTimeout) {
               Log.w(TAG, "RegionsMap lock released because of timeout");
            }
         } catch (InterruptedException e) {
            Log.e(TAG, "Error: ", e);
         }
      }

      // Replaces any earlier latch even after a timeout, so a late save from before only releases
      // a latch that no one waits on any more.
      mMapLockedLatch = new CountDownLatch(1);
      try {
         map = SharedPreferenceUtil.getInstance(context.getApplicationContext()).getRegionStatusMap();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return map;
   }

   /**
    * Releases the latch, then writes the map on the calling thread.
    */
   void saveRegionsReportingMap(final Map<String, Boolean> map, final Context context) {
      // Within one handleTransition loop, only the first save finds a latch; the later ones take
      // this warning branch and still write the map.
      if (mMapLockedLatch == null) {
         Log.w(TAG, "saving regions map,but no lock!");
      } else {
         // The field is cleared before countDown, so a waiting load that wakes up sets its own new
         // latch and nothing overwrites it.
         java.util.concurrent.CountDownLatch lock = mMapLockedLatch;
         mMapLockedLatch = null;
         lock.countDown();
      }
      SharedPreferenceUtil.getInstance(context.getApplicationContext()).setRegionStatus(map);

   }

   private void setAlarmForHandlingGeofenceTransition(Context context, RegionStatus status) {
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // Create an Intent to broadcast to the AlarmReceiver
      Intent intent = new Intent(context, AlarmReceiver.class);

      Bundle bundle = new Bundle();
      bundle.putParcelable("RegionStatus", status);
      intent.putExtra("RegionStatusBundle", bundle);

      // Random request codes keep the PendingIntents from matching one another, so a second
      // transition does not reuse an alarm that is still pending.
      int mAlarmId = (int) UUID.randomUUID().getLeastSignificantBits();
      // PendingIntent object so the Alarm Manager knows what to fire when the time is elapsed
      PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, mAlarmId
              , intent, 0);
      devLog.i("AlarmRequstCode : " + mAlarmId);

      int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
      // The value is one second expressed in milliseconds, added to elapsedRealtime.
      long secondsToDelay = 1000L;

      // With no AlarmManager nothing is scheduled and the transition is not reported.
      if (alarmMgr != null) {
         // Below API 23 setExact is used; from API 23 on, setExactAndAllowWhileIdle lets the alarm
         // fire even while the device is in Doze idle.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmMgr.setExact(alarmType, SystemClock.elapsedRealtime() + secondsToDelay, pendingAlarmIntent);
         } else {
            alarmMgr.setExactAndAllowWhileIdle(alarmType,
                    SystemClock.elapsedRealtime() + secondsToDelay, pendingAlarmIntent);
         }

      }
   }

}
