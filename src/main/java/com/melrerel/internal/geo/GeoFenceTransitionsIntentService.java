/*
 * Handles geofence transition intents from Google Play services location. Each intent builds a
 * Dagger component from stored SDK settings and injects the network fields, then parses the
 * GeofencingEvent. For each triggering geofence it sends an enter or exit report only when the new
 * inside/outside state differs from the last one recorded in a stored map. A per-region key is
 * stored on the first enter, sent with each report, and cleared after an exit. A CountDownLatch
 * pairs each map load with the next save: load waits up to 3 s for the previous holder to save,
 * then installs its own latch.
 */
package com.melrerel.internal.geo;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.DaggerGeoComponent;
import com.melrerel.internal.di.GeoComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.ServicesModule;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;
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

public class GeoFenceTransitionsIntentService extends IntentService {
    private final Logger devLog = LoggerFactory.getDevLogger();
    /**
     * Upper bound for loadRegionsReportingMap's wait; after 3000 ms it logs a warning and proceeds
     * as if the latch had been released.
     */
    private static final long MAX_WAITING_TIME_MILLIS = 3*1000; //3 sec
    private static final String TAG = "GeoDataManager";
    /**
     * Non-null while a loaded reporting map has not yet been saved; set by
     * loadRegionsReportingMap, cleared and counted down by saveRegionsReportingMap.
     */
    private CountDownLatch mMapLockedLatch;

    public static final int JOB_ID = 1235395;
    @Inject
    SSLSocketFactory sslSocketFactory;
    @Inject
    NetworkManager networkManager;
    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;

    public GeoFenceTransitionsIntentService(){
        super("GeoFenceTransitionsIntentService");
    }

    /**
     * Rebuilds SDK options from shared preferences, since this service can run without the SDK
     * having been initialised in the process; missing key and project id fall back to "".
     */
    private Configuration getConfiguration() {
        SharedPreferenceUtil util = SharedPreferenceUtil.getInstance(this);
        String sdkKey = util.getSDKKey("");
        String googleProjectID = util.getGoogleProjectId("");
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = sdkKey;
        options.googleProjectId = googleProjectID;
        options.server = MelrerelOptions.Server.get(SharedPreferenceUtil.getInstance(this).getServer());
        return new Configuration(options);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Injection happens before any intent checks because sendLocationCrossing relies on
        // networkManager, networkRequestProducer and sslSocketFactory being set.
        Configuration config = getConfiguration();
        // Build the geo component from the stored configuration
        GeoComponent geoComponent = DaggerGeoComponent.builder()
                .servicesModule(new ServicesModule(this, null))
                .networkModule(new NetworkModule())
                .configurationModule(new ConfigurationModule(config))
                .build();

        // Inject dependencies into this service.
        geoComponent.inject(this);

        devLog.d("GeoFenceTransitionsIntentService onHandleIntent");
        if(intent==null){
            devLog.i("Geofence INTERNAL_ERROR (8)");
            return;
        }
        // fromIntent may yield null when the intent carries no geofencing data, handled by the
        // first branch below.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        //check for errors
        if(geofencingEvent == null){
            devLog.i("Empty event data");
            return;
        }else if(geofencingEvent.hasError()){
            devLog.i("Bad event data, error code:"+geofencingEvent.getErrorCode());
            return;
        }
        handleTransition(geofencingEvent);

    }

    private void handleTransition(GeofencingEvent geofencingEvent){

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        Location triggeringLocation = geofencingEvent.getTriggeringLocation();

        devLog.i("handling transition ("+geofenceTransition+"), location: "+triggeringLocation);
        boolean isEnter;
        // Only enter and exit are reported; any other transition type, such as dwell, ends
        // handling here with nothing sent or stored.
        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER){
            isEnter=true;
        }else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT){
            isEnter=false;
        }else{
            //other transitions are not handled
            devLog.i("unsupported transition");
            return;
        }



        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        if(triggeringGeofences==null || triggeringGeofences.size()==0){
            devLog.i("Error - empty geofences list");
            return;
        }


        // One timestamp for the whole batch, passed as a string to every report from this event.
        long eventTime = Calendar.getInstance().getTimeInMillis();

        Map<String, Boolean> loadedMap = null;
        // Map of geofence request id to last recorded state, true meaning inside. Loading takes
        // the latch, which the first save in the loop releases.
        loadedMap = loadRegionsReportingMap();



        for(Geofence geofence:triggeringGeofences){


            String enterExitLabel = (isEnter)?"Enter":"Exit";
            devLog.i("Geofence triggered: id = "+geofence.getRequestId()+"; transition "+enterExitLabel);


            //send enter exit events
            try{
                String requestId = geofence.getRequestId();

                boolean shouldSendRegionEvent = false;
                //check if not duplicate position reporting
                boolean oldPosition=false;
                // A region with no entry counts as outside, so a first Enter is sent but a first
                // Exit is not. Example: map {"42": true}, Exit for "42" gives old true and new
                // false, so it is sent and false stored; a second Exit finds false equal to false
                // and sends nothing.
                Boolean tmpOldPosition = loadedMap.get(geofence.getRequestId());
                if(tmpOldPosition!=null){
                    oldPosition=tmpOldPosition;
                }
                // do not send  region event, if new position is duplicate of old one
                boolean newPosition = isEnter;
                // Request ids must be decimal longs; a non-numeric id throws
                // NumberFormatException, caught below, so that region is neither reported nor
                // stored.
                long regionId = Long.parseLong(requestId);

                if(newPosition!=oldPosition){
                    //position changed
                    shouldSendRegionEvent=true;
                }
                if(shouldSendRegionEvent){
                    // If sending throws, the put below is skipped, so the stored state stays as
                    // before and the same transition will be sent again next time.
                    sendLocationCrossing(regionId,newPosition,String.valueOf(eventTime),triggeringLocation);
                }
                // always save, even if not sent!
                loadedMap.put(requestId, newPosition);
            }catch(Exception e){
                // Catches failures per geofence so the remaining geofences in the batch are still
                // handled.
                Log.e(TAG, "error in send location crossing for id " + geofence.getRequestId(), e);
            }

            // Saved after each geofence, so earlier results persist if a later one fails. The
            // first save releases the latch; later saves in the same batch find it null, log the
            // warning and still write.
            saveRegionsReportingMap(loadedMap);
        }

    }

    private void sendLocationCrossing(final long regionId,boolean isEnterEvent,String eventKey,Location location){

        // Action code sent to the server: 0 for enter, 1 for exit.
        int action = (isEnterEvent)?0:1;

        // current time, not event date
        long time = Calendar.getInstance().getTimeInMillis();
        // Device default time zone id, sent with the report next to the time.
        String timeZoneId = TimeZone.getDefault().getID();

        SharedPreferenceUtil sm = SharedPreferenceUtil.getInstance(this);

        String app_id= sm.getAppId("");
        int version=sm.getRegionsVersion(0);
        //region id -> event key stored on enter event
        Map<String,String> inputMap = SharedPreferenceUtil.getInstance(this).getRegionStatusMapID();
        String valueFromInputMap = inputMap.get(String.valueOf(regionId));

        // The key is created only on an enter with no stored key, so repeated enters reuse it.
        // Example: region 7 has no key, enter at time 1000 stores and sends "1000"; the following
        // exit also sends "1000", then clears it.
        if(isEnterEvent){
            if (TextUtils.isEmpty(valueFromInputMap)){
                valueFromInputMap = String.valueOf(time);
                // The write is done before the report is sent.
                SharedPreferenceUtil.getInstance(GeoFenceTransitionsIntentService.this).putRegionStatusID(String.valueOf(regionId),valueFromInputMap);

            }
        } 

        SharedPreferenceUtil.getInstance(this).getDMCDeviceInfoMapfromSP();



        String alias;

        alias = SharedPreferenceUtil.getInstance(this).getAlias();


        RegionStatus regionStatus = new RegionStatus(app_id, version, regionId, alias, action, time, timeZoneId, null, location.getLatitude() , location.getLongitude(), valueFromInputMap);

        // The factory is chosen per request object, then builds the request from the same
        // RegionStatus.
        NetworkRequestFactory nrf = networkRequestProducer.getNetworkRequestFactory(regionStatus);
        NetworkRequest networkRequest = nrf.createNetworkRequest(regionStatus);
        try {

            // The notification is posted before the send, so it appears even when the send then
            // fails.
            sendNotification("Geofence id sent to server: id = " + regionStatus.getRegionId(), getApplicationContext());
            networkManager.sendRequest(networkRequest, null, sslSocketFactory);
            devLog.i("Geofence id sent to server: id = " + regionStatus.getRegionId());
        } catch (NoNetworkException e) {
            e.printStackTrace();
            // Rethrown unchecked so handleTransition's catch skips recording the new state; the
            // exit key clearing below is also skipped, keeping the key for a retry.
            throw new IllegalStateException(e);
        }
        if (!isEnterEvent) {
            // Exit clears the stored key to "" once sent, so the next enter starts a new one. The
            // exit report carries the key read before, which is null if none was ever stored.
            SharedPreferenceUtil.getInstance(GeoFenceTransitionsIntentService.this).putRegionStatusID(String.valueOf(regionId),"");
        }

        sslSocketFactory.getDefaultCipherSuites();
        devLog.i("socket factory is" + sslSocketFactory);

    }

    /**
     * Posts a high-priority local notification with the given text. On API 26+ the channel is
     * created first, since notifications on those versions need a registered channel. Each notify
     * uses an id from the low 64 bits of a random UUID cast to int, so a new notification usually
     * does not replace an earlier one.
     */
    private void sendNotification(String msg, Context context) {

        final String CHANNEL_ID = "CHANNEL_ID";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.common_google_signin_btn_icon_dark)
                        .setContentTitle("Geofence Local Notification")
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Creating a channel that already exists with the same id does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "geo";
            String description = "geo_test_description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), mBuilder.build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), mBuilder.build());
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify((int) UUID.randomUUID().getLeastSignificantBits(), mBuilder.build());
        }

    }

    /**
     * Synchronized so two loads cannot both pass the wait and install latches at the same time. A
     * timeout or interrupt is only logged, and the new latch is installed either way. Returns null
     * when reading preferences throws.
     */
    synchronized Map<String,Boolean> loadRegionsReportingMap() {
        Map<String, Boolean> outputMap = null;
        if (mMapLockedLatch != null) {
            try {
                boolean mWasReleasedByTimout = !mMapLockedLatch.await(MAX_WAITING_TIME_MILLIS, TimeUnit.MILLISECONDS);
                if (mWasReleasedByTimout) {
                    Log.w(TAG, "RegionsMap lock released because of timeout");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Error: ", e);
            }
        }
        mMapLockedLatch = new CountDownLatch(1);
        try {
            outputMap = SharedPreferenceUtil.getInstance(this).getRegionStatusMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    /**
     * This method is not synchronized. It releases the latch so a waiting load can go on, then
     * writes the map on the calling thread.
     */
    void saveRegionsReportingMap(Map<String, Boolean> inputMap) {
        // A save with no prior load still writes the map; only the warning differs.
        if (mMapLockedLatch == null) {
            Log.w(TAG, "saving regions map,but no lock!");
        } else {
            // The field is cleared before countDown so that a loader woken by it can install its
            // own latch without that latch being cleared afterwards by this call.
            CountDownLatch latchCopy = mMapLockedLatch;
            mMapLockedLatch = null;
            latchCopy.countDown();
        }
        SharedPreferenceUtil.getInstance(GeoFenceTransitionsIntentService.this).setRegionStatus(inputMap);
    }
}
