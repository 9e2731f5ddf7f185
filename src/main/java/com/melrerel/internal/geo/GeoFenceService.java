/*
 * Keeps the device's registered geofences in step with the region list the server returns, running
 * as queued background work. onHandleWork checks the location permission and hands off to
 * onHandleIntent, which builds and injects a Dagger component. onHandleIntent then chooses between
 * restoring stored regions after boot, clearing everything on a stop request, or fetching fresh
 * regions. A fetch takes one location fix and sends a Regions request. It subscribes an event-bus
 * listener keyed by the request id, and that listener parses the reply and diffs it against the
 * stored list. Stale geofences are removed and new ones added, and the list and version are saved
 * only if adding succeeded. Shared preferences hold the started flag, region list and version that
 * every path reads or writes.
 */
package com.melrerel.internal.geo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.DaggerGeoComponent;
import com.melrerel.internal.di.GeoComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.ServicesModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.geo.geotargeting.LocationRequestOptions;
import com.melrerel.internal.geo.geotargeting.MappLocationProvider;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceService extends JobIntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        OnSuccessListener<Void> {

    /**
     * Action set by BootCompleteReceiver; onHandleIntent compares the incoming action against it
     * to pick the restore-then-fetch path.
     */
    public static final String BOOT_COMPLETE = "com.melrerel.BOOT_COMPLETE";

    /**
     * Boolean extra; when true, regions are cleared only if the stored started flag is already
     * false, so callers must clear that flag first.
     */
    public static final String STOP_REQUEST_FLAG = "com.melrerel.STOP_REQUEST_FLAG";

    /**
     * JobIntentService requires every enqueueWork call for this class to use the same job id,
     * which is why it is a single constant.
     */
    public static final int JOB_ID = 9345321;

    /**
     * Replaced by each connectToGoogleApiClient call and disconnected before that call returns.
     */
    private GoogleApiClient mGoogleApiClient;

    private final Logger log = LoggerFactory.getLogger();

    private final Logger devLog = LoggerFactory.getDevLogger();

    @Inject
    SSLSocketFactory sslSocketFactory;

    @Inject
    NetworkManager networkManager;

    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;

    @Inject
    EventBus eventBus;

    /**
     * Set at the start of onHandleWork; the monitor and clear methods recreate it if it is null.
     */
    public GeofencingClient client;

    public GeoFenceService() {
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GeoFenceService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        client = LocationServices.getGeofencingClient(this);
        // On API 23 and above, the work stops here without the location permission (background
        // location from API 29), so no regions are fetched or cleared.
        if(android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                log.d("Cannot start GeoFencing Service, Permission ACCESS_FINE_LOCATION missing");
                devLog.i("Cannot start GeoFencing Service, Permission ACCESS_FINE_LOCATION missing");
                return;
            }
        }
            onHandleIntent(intent);
    }

    /**
     * Builds the same Configuration as AlarmReceiver does, from stored key, project id and server,
     * with empty-string fallbacks.
     */
    private Configuration getConfiguration() {
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
        String apiKey = sharedPreferenceUtil.getSDKKey("");
        String googleProjectId = sharedPreferenceUtil.getGoogleProjectId("");

        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = apiKey;
        options.googleProjectId = googleProjectId;
        options.server = MelrerelOptions.Server.get(SharedPreferenceUtil.getInstance(this).getServer());
        return new Configuration(options);
    }

    protected void onHandleIntent(Intent intent) {

        // A fresh component is built for every handled intent; injection must finish before the
        // branches below, because getRegions and sendRequest use the injected fields.
        GeoComponent geoComponent = DaggerGeoComponent.builder()
                .servicesModule(new ServicesModule(this, null))
                .networkModule(new NetworkModule())
                .configurationModule(new ConfigurationModule(getConfiguration()))
                .build();
        // This enables injection of networkRequestProducer
        geoComponent.inject(this);

        String action = intent.getAction();
        // After boot the stored regions are registered first, so monitoring resumes even if the
        // fetch below fails; monitorRegions returns true at once for a null or empty list.
        if (BOOT_COMPLETE.equals(action)) {
            Log.i("", "send boot completed");
            if (SharedPreferenceUtil.getInstance(this).getGeofenceStarted()) {
                monitorRegions(SharedPreferenceUtil.getInstance(this).getRegionsList());
                getRegions();
            }
        } else {
            // The extra defaults to false, so an intent without it falls to the fetch branch
            // whenever geofencing is marked as started.
            boolean manual_stop_request = intent.getBooleanExtra(STOP_REQUEST_FLAG, false);
            if (manual_stop_request) {
                if (!SharedPreferenceUtil.getInstance(this).getGeofenceStarted()) {
                    clearAllMonitoredRegions();
                }
            } else if (SharedPreferenceUtil.getInstance(this).getGeofenceStarted()) {
                getRegions();
            }
        }
    }
    private void getRegions() {

        MappLocationProvider lp = new MappLocationProvider(this);
        // The callback may receive a null location, in which case the request carries only the
        // stored regions version (default 0) and app id (default empty) without coordinates.
        lp.requestSingleLocation(LocationRequestOptions.createDefaultOptions(), location -> {
            Regions regionsCommand;
            SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);

            if (location != null) {
                regionsCommand = new Regions(sharedPreferenceUtil.getRegionsVersion(0), sharedPreferenceUtil.getAppId(""), location.getLongitude(), location.getLatitude());
            } else {
                regionsCommand = new Regions(sharedPreferenceUtil.getRegionsVersion(0), sharedPreferenceUtil.getAppId(""));
            }
            // Create a network request (i.e. the command contains all the required information to create a network request)
            NetworkRequestFactory factory = networkRequestProducer.getNetworkRequestFactory(regionsCommand);
            NetworkRequest networkRequest = factory.createNetworkRequest(regionsCommand);
            try {
                // When there is no network the exception is only printed; sendRequest throws
                // before subscribing, so no listener is left behind and nothing retries.
                sendRequest(networkRequest);
            } catch (NoNetworkException e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * The listener is keyed by the id the network manager returns, so each request's reply reaches
     * only the subscription made for it.
     */
    private void sendRequest(NetworkRequest registrationRequest) throws NoNetworkException {
        long requestId = networkManager.sendRequest(registrationRequest, null, sslSocketFactory);
        String requestEventKey = NetworkManager.EventKeyBuilder.getKey(requestId);
        eventBus.subscribe(onRequestSuccess, requestEventKey, NetworkResponse.class);
    }

    /**
     * Both callbacks unsubscribe first, so each listener registration handles exactly one response
     * or failure for its key.
     */
    private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String specificEventKey, NetworkResponse event) {
            GeoFenceService.this.eventBus.unsubscribe(this, specificEventKey);

            try {
                RegionsData regionsDataResponse = getRegionsFromPayload(new JSONObject(event.getBody()));
                // getRegionsFromPayload returns null when the body lacks payload or get_regions,
                // in which case the monitored regions stay as they are.
                if (regionsDataResponse == null) {
                    return;
                }
                for (Region regionsData : regionsDataResponse.regions) {
                    devLog.i("Geofences from server: name = " + regionsData.getName() + " id = " + regionsData.getId());
                }
                updateRegions(regionsDataResponse.regions, regionsDataResponse.version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onException(String specificEventKey, Exception exception) {
            GeoFenceService.this.eventBus.unsubscribe(this, specificEventKey);
            log.d("get regions failed", exception.getMessage());
            devLog.e(exception,"Get Region failed");
        }
    };
    /**
     * Diffs by Region equality: stored [A, B] and server [B, C] give regions to add [C] and ids to
     * remove [A]. Removal runs before adding, and if adding fails the stored list and version are
     * kept, so the next fetch recomputes the same diff.
     */
    private void updateRegions(List<Region> regionsToMonitor, int version) {
        List<Region> currentMonitoredRegions = SharedPreferenceUtil.getInstance(this).getRegionsList();
        // This call must come before getRegionIdsToRemove, because that method calls removeAll on
        // the same stored list and would change what counts as already monitored.
        List<Region> regionsToAdd = getRegionsToAdd(currentMonitoredRegions, regionsToMonitor);
        List<String> regionsIdsToRemove = getRegionIdsToRemove(currentMonitoredRegions, regionsToMonitor);
        // 1. clear all the regions that are not in the new regions to monitor list
        clearMonitoredRegions(regionsIdsToRemove);
        // 2. start to monitor any region that is not yet monitored.
        boolean isMonitorSuccess = monitorRegions(regionsToAdd);
        // 3. update local regions
        if (isMonitorSuccess) {
            // Stored regions and version change only when monitorRegions returns true. It also
            // returns true for an empty list.
            updateGeoRegionsData(regionsToMonitor, version);
        }
    }

    /**
     * Membership uses Region.equals through contains; a null stored list makes every server region
     * new.
     */
    private List<Region> getRegionsToAdd(List<Region> currentMonitoredRegions, List<Region> regionsToMonitor) {
        List<Region> newRegionsToAdd = new ArrayList<>();
        for (Region region : regionsToMonitor) {
            if (currentMonitoredRegions != null && currentMonitoredRegions.contains(region)) {
                continue;
            }
            newRegionsToAdd.add(region);
        }
        return newRegionsToAdd;
    }

    /**
     * Returns null when nothing is stored, which makes clearMonitoredRegions skip the removal.
     * Otherwise it strips the new regions out of the passed list itself and returns the leftover
     * ids as decimal strings, so id 42 becomes "42".
     */
    private List<String> getRegionIdsToRemove(List<Region> currentMonitoredRegions, List<Region> newRegionsToMonitor) {
        if (currentMonitoredRegions == null) {
            return null;
        }

        List<String> idsToRemove = new ArrayList<>();
        currentMonitoredRegions.removeAll(newRegionsToMonitor);
        for (Region regionToRemove : currentMonitoredRegions) {
            long id = regionToRemove.id;
            String idString = String.valueOf(id);
            idsToRemove.add(idString);
        }
        return idsToRemove;
    }

    private void clearMonitoredRegions(List<String> regionsIdsToRemove) {
        // Skipping on an empty list avoids a blocking Play services connection when nothing needs
        // removing.
        if (regionsIdsToRemove == null || regionsIdsToRemove.size() == 0) {
            return;
        }
        // blockingConnect waits for the connection, which is acceptable here because
        // JobIntentService runs onHandleWork on a worker thread.
        ConnectionResult connectionResult = connectToGoogleApiClient();
        if (connectionResult.isSuccess()) {
            if (client == null)
                client = LocationServices.getGeofencingClient(this);
            // The removal task is not awaited, so updateRegions moves on to adding before Play
            // services confirms the removal.
            client.removeGeofences(regionsIdsToRemove);
        }
        else {
            devLog.e("failed removing geofences");
        }
    }

    /**
     * Expects {"payload":{"get_regions":{"version":n,"regions":[...]}}}; optInt yields 0 if
     * version is absent, and any exception, such as a missing payload object, yields null.
     */
    public RegionsData getRegionsFromPayload(JSONObject currentRegions) {
        try {
            JSONObject payloadJson = currentRegions.getJSONObject("payload");
            JSONObject getRegionsJson = payloadJson.getJSONObject("get_regions");
            int version = getRegionsJson.optInt("version");

            RegionsData regionsData = new RegionsData(version);
            if (getRegionsJson.has("regions")) {
                JSONArray regionsJson = getRegionsJson.getJSONArray("regions");
                List<Region> regionsList = parseRegionsListFromJson(regionsJson);
                regionsData.regions = regionsList;
            }

            return regionsData;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every element needs id, lat, lng, radius, name, durationFrom and durationTo; an element
     * missing any of them or holding a wrong type is skipped, so three elements with one lacking
     * "radius" give two regions.
     */
    public List<Region> parseRegionsListFromJson(JSONArray regionsJson) {
        List<Region> regionArrayList = new ArrayList<>();
        for (int i = 0; i < regionsJson.length(); i++) {
            try {
                JSONObject geoRegionJsonObject = regionsJson.getJSONObject(i);
                long id = geoRegionJsonObject.getLong("id");
                double lat = geoRegionJsonObject.getDouble("lat");
                double lng = geoRegionJsonObject.getDouble("lng");
                long radius = geoRegionJsonObject.getLong("radius");
                String name = geoRegionJsonObject.getString("name");

                long durationFrom = geoRegionJsonObject.getLong("durationFrom");
                long durationTo = geoRegionJsonObject.getLong("durationTo");


                Region region = new Region(id, lat, lng, radius, name, durationFrom, durationTo);
                regionArrayList.add(region);
            } catch (Exception e) {
            }
        }
        return regionArrayList;
    }

    /**
     * The preference writes run on a new thread so the caller doesn't wait; the update time is
     * stored in epoch milliseconds.
     */
    private void updateGeoRegionsData(final List<Region> regions, final int version) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(GeoFenceService.this);
                sharedPreferenceUtil.setRegionsList(regions);
                sharedPreferenceUtil.setRegionsVersion(version);
                Date now = Calendar.getInstance().getTime();
                sharedPreferenceUtil.setRegionUpdatedDate(now.getTime());
            }
        }).start();
    }

    @SuppressLint("MissingPermission")
    private boolean monitorRegions(List<Region> regions) {
        devLog.i("monitor regions start");
        // An empty or null list counts as success, so updateRegions still saves the version when
        // the server adds nothing new.
        if (regions == null|| regions.size() == 0) {
            return true;
        }
        ConnectionResult connectionResult = connectToGoogleApiClient();
        if (connectionResult.isSuccess()) {
            List<Geofence> geoFencesList = new ArrayList<>();
            for (Region region : regions) {
                Geofence geoFence = region.toGeofence();
                geoFencesList.add(geoFence);
            }
            GeofencingRequest geofencingRequest = buildGeofencingRequest(geoFencesList);

            if(client == null)
                client = LocationServices.getGeofencingClient(this);
            try {
                // Tasks.await blocks this worker thread until Play services finishes adding; a
                // failed add surfaces as ExecutionException and makes the method return false.
                Tasks.await(client.addGeofences(geofencingRequest,getGeofenceBroadcastReceiverOrGeofenceIntentServie())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Geofences Added
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Failed to add geofences
                            }
                        }));
            } catch (ExecutionException | InterruptedException e) {
                devLog.e("failed adding geofences");
                return false;
            }
        } else {
            // Without a Play services connection nothing is registered and false is returned, so
            // the caller keeps the previously stored regions.
            Log.e("", "cannot connect to play services. error code: " + connectionResult.getErrorCode());
            return false;
        }
        return true;
    }

    /**
     * The client connects, then disconnects straight away, so the result only shows whether Play
     * services is reachable; geofence calls go through GeofencingClient instead.
     */
    private ConnectionResult connectToGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        ConnectionResult result = mGoogleApiClient.blockingConnect();
        mGoogleApiClient.disconnect();
        return result;
    }

    private GeofencingRequest buildGeofencingRequest(List<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(geofenceList);
        // With INITIAL_TRIGGER_ENTER, a device already inside a region when it is added gets an
        // enter transition right away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        log.i("getGeofencingRequest , GeoFences size :" + geofenceList.size());

        return builder.build();
    }

    /**
     * Below API 26 transitions go to GeoFenceTransitionsIntentService; from 26 on they go to
     * GeofenceReceiver by broadcast. Request code 0 with FLAG_UPDATE_CURRENT yields a matching
     * PendingIntent on every call, which clearAllMonitoredRegions needs to remove by
     * PendingIntent.
     */
    private PendingIntent getGeofenceBroadcastReceiverOrGeofenceIntentServie() {

        if(Build.VERSION.SDK_INT < 26) {
            Intent intent = new Intent(this, GeoFenceTransitionsIntentService.class);
            return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(this, GeofenceReceiver.class);
            return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * These connection callbacks only log, because connectToGoogleApiClient reads the blocking
     * connect result directly.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log.i("Play Services connection failed: " + connectionResult.toString());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        log.i("Play Services connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        log.i("Play Services connection suspended: " + i);
    }

    @Override
    public void onResult(@NonNull Status status) {
        log.i("Geofence Request StatusCodes: " + GeofenceStatusCodes.getStatusCodeString(status.getStatusCode()));
    }

    @Override
    public void onSuccess(Void aVoid) {

    }

    /**
     * Removes every geofence registered with this service's PendingIntent, then resets the stored
     * list to null, the version to 0 and the update date to -1 without waiting for the removal to
     * finish. The client is set in onHandleWork before this path can run.
     */
    private void clearAllMonitoredRegions() {
        ConnectionResult connectionResult = connectToGoogleApiClient();
        if (connectionResult.isSuccess()) {
            client.removeGeofences(getGeofenceBroadcastReceiverOrGeofenceIntentServie());

            SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
            sharedPreferenceUtil.setRegionsList(null);
            sharedPreferenceUtil.setRegionsVersion(0);
            sharedPreferenceUtil.setRegionUpdatedDate(-1);
        } else {
            devLog.i("failed removing geofences");
        }
    }
}
