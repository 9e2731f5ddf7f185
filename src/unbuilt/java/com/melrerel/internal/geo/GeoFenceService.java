/*
 * Background job that keeps the device's Play Services geofences in step with a server-supplied
 * region list stored in shared preferences. Each work item first injects its network and bus
 * dependencies, then takes one of three routes: after boot it re-adds the saved regions, with the
 * stop flag it removes every fence and clears the saved state, and otherwise it fetches one
 * location, requests regions and waits for the response on the event bus. A newer response is
 * diffed against the saved list: removed fences go first, new ones are added, and the list and
 * version are saved only after adding succeeds. Play Services calls block the work thread.
 */
package com.melrerel.internal.geo;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.di.ConfigModule;
import com.melrerel.internal.di.DaggerGeoComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.ServiceModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.geo.geotargeting.GeoLocationProvider;
import com.melrerel.internal.geo.geotargeting.LocationRequestOptions;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.GsonUtil;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, OnSuccessListener<Void> {
    /**
     * Intent action for the boot route; saved regions are re-added only when the saved regions
     * version is positive.
     */
    public static final String ACTION_BOOT_COMPLETE = "com.melrerel.BOOT_COMPLETE";
    /**
     * Passed to enqueueWork on every call; JobIntentService requires one job id per service class.
     */
    public static final int JOB_ID = 9345321;
    /**
     * Boolean extra name; when true, the work item clears all regions instead of refreshing them.
     */
    public static final String ACTION_STOP_REQUEST_FLAG = "com.melrerel.STOP_REQUEST_FLAG";

    private final Logger traceLogger = LoggerFactory.getTraceLogger();
    private final Logger logger = LoggerFactory.getLogger();

    /**
     * Client from the latest connectClient call; each call disconnects and replaces the previous
     * one, and onDestroy disconnects the last.
     */
    private GoogleApiClient apiClient;

    @Inject
    SSLSocketFactory sslSocketFactory;
    @Inject
    NetworkManager networkManager;
    @Inject
    NetworkRequestFactoryProducer networkRequestFactoryProducer;
    @Inject
    EventBus eventBus;
    /**
     * Set at the start of each work item; the null checks below recreate it where needed.
     */
    public GeofencingClient geofencingClient;

    public static void startWork(Context context, Intent work) {
        // Queues the intent; JobIntentService later runs onHandleWork for it on a background
        // thread, one work item at a time.
        enqueueWork(context, GeoFenceService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Created before handleIntent so every route has a client, including clearRegions, which
        // uses it without a null check.
        geofencingClient = LocationServices.getGeofencingClient(this);

        handleIntent(intent);
    }

    private SdkConfig createCore() {
        // Missing preferences give empty strings, which are passed unchanged into the SdkConfig.
        final SharedPreferenceUtil s = SharedPreferenceUtil.getInstance(this);
        String sdkKey = s.getSdkKey("");
        String projectNum = s.getGoogleProjectId("");
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = sdkKey;
        options.googleProjectId = projectNum;

        return new SdkConfig(options);
    }

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    protected void handleIntent(final Intent intent) {
        // Injection has to finish before any route runs, since networkManager,
        // networkRequestFactoryProducer, sslSocketFactory and eventBus are all used below; it is
        // repeated for every work item.
        DaggerGeoComponent.builder()
                .setPlatformModule(new ServiceModule(this, null))
                .setAppModule(new NetworkModule())
                .setGeoModule(new ConfigModule(createCore()))
                .build().inject(this);

        if (ACTION_BOOT_COMPLETE.equals(intent.getAction())) {
            Log.i("", "send boot completed");

            // A version of 0 means nothing was saved or clearRegions has run, so there is nothing
            // to restore.
            int savedTimeStamp = SharedPreferenceUtil.getInstance(this).getRegionsVersion(0);
            if (savedTimeStamp > 0) {
                List<GeoFenceRegion> savedRegions = SharedPreferenceUtil.getInstance(this).getRegions();
                addGeofences(savedRegions);
            }
        } else if (intent.getBooleanExtra(ACTION_STOP_REQUEST_FLAG, false)) {
            // Reached only when the action is not the boot action and the extra is true; an absent
            // extra defaults to false.
            clearRegions();
        } else {
            requestLocation();
        }
    }

    private void requestLocation() {
        // Runs once the location attempt finishes; a null location still sends the request, only
        // without coordinates, so the server gets just the saved version and device id.
        com.melrerel.internal.util.ResultCallback<Location> resultCallback = new com.melrerel.internal.util.ResultCallback<Location>() {
            @Override
            public void onResult(@Nullable Location location) {
                SharedPreferenceUtil s = SharedPreferenceUtil.getInstance(GeoFenceService.this);
                Regions params = null;
                if (location != null) {
                    params = new Regions(s.getRegionsVersion(0), s.getDeviceId(""), location.getLongitude(), location.getLatitude());
                } else {
                    params = new Regions(s.getRegionsVersion(0), s.getDeviceId(""));
                }

                // The producer receives the params both to choose a request factory and to build
                // the request from them.
                NetworkRequest request = networkRequestFactoryProducer.getNetworkRequestFactory(params).createNetworkRequest(params);
                try {
                    submitRequest(request);
                } catch (NoNetworkException e) {
                    // With no network the request is dropped: nothing is subscribed, so no
                    // response is handled for this work item.
                    e.printStackTrace();
                }
            }
        };

        GeoLocationProvider helperGeo = new GeoLocationProvider(this);
        // Asks for one fix with default options and passes the result, possibly null, to the
        // callback above.
        helperGeo.requestSingleLocation(this, LocationRequestOptions.createDefault(), resultCallback);
    }

    private void submitRequest(NetworkRequest request) throws NoNetworkException {
        // The value returned by sendRequest is turned into the bus key under which the response or
        // failure is posted.
        String key = NetworkManager.NetworkResponseKeys.getKey(networkManager.sendRequest(request, null, sslSocketFactory));
        // With EventBusImpl, a key already bound to a different event class would throw
        // ClassCastException here.
        eventBus.subscribe(responseListener, key, NetworkResponse.class);
    }

    /**
     * Held in a field so it stays strongly reachable; a bus that holds listeners weakly would
     * otherwise drop it.
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private EventListener<NetworkResponse> responseListener = new EventListener<NetworkResponse>() {
        @Override
        @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        public void onEvent(String key, NetworkResponse value) {
            handleResponse(key, value);
        }

        @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        public void handleResponse(String key, NetworkResponse response) {
            // Unsubscribed first, so a later post on the same key never reaches this listener
            // again, whatever the parsing outcome.
            eventBus.unsubscribe(this, key);

            JSONObject json;
            try {
                // A body that is not JSON is printed and ignored, leaving the saved regions
                // untouched.
                json = new JSONObject(response.getBody());
                GeoRegionsState newState = parseRegionsResponse(json);
                int lastSavedTimestamp = SharedPreferenceUtil.getInstance(GeoFenceService.this).getRegionsVersion(0);
                // Only strictly newer versions apply: with 5 saved, a response of 5 does nothing
                // and 6 updates; a null state from a malformed payload is skipped.
                if (newState != null && newState.version > lastSavedTimestamp) {
                    updateRegions(newState.regions, newState.version);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onException(String eventName, Exception e) {
            // A failure also ends the subscription; nothing is retried and the saved regions are
            // kept.
            eventBus.unsubscribe(this, eventName);
            traceLogger.d("get regions failed", e.getMessage());
            logger.e(e, "Get Region failed");
        }
    };

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private void updateRegions(List<GeoFenceRegion> updatedRegions, int version) {
        // Read fresh from preferences; getRemovedRegionIds below modifies this list.
        List<GeoFenceRegion> savedRegions = SharedPreferenceUtil.getInstance(this).getRegions();

        // Order matters: diffRegions must see the full saved list before getRemovedRegionIds
        // strips it. Example: saved [A, B] and new [B, C] give additions [C]; saved then becomes
        // [A], and the removal ids are A's id. Swapped, the stripped list [A] would make B look
        // new too.
        List<GeoFenceRegion> regionsToAdd = diffRegions(savedRegions, updatedRegions);
        List<String> regionsToRemove = getRemovedRegionIds(savedRegions, updatedRegions);

        // Removals go first; they are not awaited and do not affect whether the new state is
        // saved.
        removeGeofences(regionsToRemove);
        // addGeofences returns true once Play Services has added the fences.
        if (addGeofences(regionsToAdd)) {
            // Also reached when there is nothing to add, since addGeofences returns true for an
            // empty list, so a response that only removes regions is still saved.
            saveRegions(updatedRegions, version);
        }
    }

    private List<GeoFenceRegion> diffRegions(List<GeoFenceRegion> oldRegions, List<GeoFenceRegion> newRegions) {
        List<GeoFenceRegion> result = new ArrayList<>();
        for (GeoFenceRegion region : newRegions) {
            // Membership uses GeoFenceRegion.equals; a null saved list makes every new region an
            // addition.
            if (oldRegions != null && oldRegions.contains(region)) {
                continue;
            }
            result.add(region);
        }
        return result;
    }

    private List<String> getRemovedRegionIds(List<GeoFenceRegion> oldRegions, List<GeoFenceRegion> newRegions) {
        if (oldRegions == null) {
            // Null rather than empty when nothing was saved; removeGeofences treats both as no
            // work.
            return null;
        }
        List<String> result = new ArrayList<>();
        // Mutates the caller's list in place, leaving only the regions absent from the new list.
        oldRegions.removeAll(newRegions);
        for (GeoFenceRegion region : oldRegions) {
            result.add(String.valueOf(region.id));
        }
        return result;
    }

    private void removeGeofences(List<String> regionsToRemove) {
        if (regionsToRemove == null || regionsToRemove.size() == 0) {
            return;
        }
        if (connectClient().isSuccess()) {
            if (geofencingClient == null) {
                geofencingClient = LocationServices.getGeofencingClient(this);
            }
            // Removal by request id; the returned task is not awaited.
            geofencingClient.removeGeofences(regionsToRemove);
        } else {
            logger.e("failed removing geofences");
        }
    }

    public GeoRegionsState parseRegionsResponse(JSONObject response) {
        try {
            // Expected shape: payload.get_regions holding an integer version and an optional
            // regions array; a missing payload or get_regions throws JSONException, which is
            // caught below.
            JSONObject body = response.getJSONObject("payload");
            JSONObject jsonRegionsRes = body.getJSONObject("get_regions");

            // optInt gives 0 when version is absent or not a number, which fails the newer-version
            // check whenever the saved version is 0 or more.
            int version = jsonRegionsRes.optInt("version");
            GeoRegionsState result = new GeoRegionsState(version);
            if (jsonRegionsRes.has("regions")) {
                // Without a regions key, the state keeps whatever the GeoRegionsState constructor
                // set.
                result.regions = parseRegionList(jsonRegionsRes.getJSONArray("regions"));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<GeoFenceRegion> parseRegionList(JSONArray regions) {
        // TypeToken keeps the generic ArrayList<GeoFenceRegion> type at run time, which erasure
        // would otherwise lose, so elements are built as GeoFenceRegion.
        Type type = new TypeToken<ArrayList<GeoFenceRegion>>() {
        }.getType();
        return (ArrayList<GeoFenceRegion>) GsonUtil.fromJson(type, regions.toString());
    }

    private void saveRegions(final List<GeoFenceRegion> regions, final int version) {
        // Preferences are written on a new thread that the work item does not wait for.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferenceUtil s = SharedPreferenceUtil.getInstance(GeoFenceService.this);
                s.setRegions(regions);
                s.setRegionsVersion(version);
                // Update time in epoch milliseconds; clearRegions resets it to -1.
                s.setRegionsUpdateTime(Calendar.getInstance().getTime().getTime());
            }
        }).start();
    }

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private boolean addGeofences(List<GeoFenceRegion> regions) {
        logger.i("monitor regions start");
        if (regions == null || regions.size() == 0) {
            // Nothing to add counts as success, so callers still save the new state.
            return true;
        }

        ConnectionResult connResult = connectClient();
        if (connResult.isSuccess()) {
            List<Geofence> fences = new ArrayList<>();
            for (GeoFenceRegion region : regions) {
                fences.add(region.toGeofence());
            }
            GeofencingRequest request = buildGeofencingRequest(fences);
            if (geofencingClient == null) {
                geofencingClient = LocationServices.getGeofencingClient(this);
            }
            try {
                // Tasks.await blocks this background thread until the add finishes, and a failed
                // task surfaces as ExecutionException; it must not be called on the main thread.
                Tasks.await(geofencingClient.addGeofences(request, getTransitionPendingIntent())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                }));
            } catch (ExecutionException | InterruptedException e) {
                Log.e("", "failed adding geofences", e);
                // False stops updateRegions from saving, so the old version stays and the next
                // newer response redoes the whole diff.
                return false;
            }

        } else {
            Log.e("", "cannot connect to play services. error code: " + connResult.getErrorCode());
            return false;
        }
        return true;
    }

    private ConnectionResult connectClient() {
        if (apiClient != null) {
            // Only one client is kept; the previous one is disconnected before it is replaced.
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // blockingConnect waits for success or failure and must not run on the main thread; the
        // callbacks registered above only log.
        ConnectionResult connResult = apiClient.blockingConnect();
        return connResult;
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest buildGeofencingRequest(List<Geofence> fences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(fences);
        // INITIAL_TRIGGER_ENTER makes Play Services fire an enter transition at once for fences
        // the device is already inside.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        traceLogger.i("getGeofencingRequest , GeoFences size :" + fences.size());
        return builder.build();
    }

    /**
     * Returns a PendingIntent to be sent when transitions are triggered.
     */
    private PendingIntent getTransitionPendingIntent() {
        Intent intent = new Intent(this, GeoFenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call,
        // which is what lets clearRegions remove all fences added with it.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        traceLogger.i("Play Services connection failed: " + connectionResult.toString());
    }

    @Override
    public void onConnected(Bundle bundle) {
        traceLogger.i("Play Services connected");
    }

    @Override
    public void onConnectionSuspended(int causeCode) {
        traceLogger.i("Play Services connection suspended: " + causeCode);
    }

    public void logStatus(Status status) {
        int statusCode = status.getStatusCode();
        // getStatusCodeString turns the numeric status code into its constant name for the log.
        traceLogger.i("Geofence Request StatusCodes: " + GeofenceStatusCodes.getStatusCodeString(statusCode));
    }

    @Override
    public void onResult(@NonNull Status result) {
        logStatus(result);
    }

    private void clearRegions() {
        if (connectClient().isSuccess()) {
            // Removes every fence registered with this service's PendingIntent, without waiting
            // for the task.
            geofencingClient.removeGeofences(getTransitionPendingIntent());
            SharedPreferenceUtil s = SharedPreferenceUtil.getInstance(this);
            //clear saved
            s.setRegions((List<GeoFenceRegion>) null);
            // Version 0 stops the boot route from restoring and lets the next server response with
            // a positive version apply.
            s.setRegionsVersion(0);
            s.setRegionsUpdateTime(-1l);
        } else {
            logger.i("failed removing geofences");
        }
    }

    public void handleAddSuccess(Void aVoid) {
    }

    @Override
    public void onSuccess(Void aVoid) {
        handleAddSuccess(aVoid);
    }
}
