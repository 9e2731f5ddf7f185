/*
 * Fetches geofence regions from the server for the device's last known location and registers them
 * with the Play services geofencing API, or tears that registration down. Each public static entry
 * point builds a fresh instance. Its constructor sets up a location provider and the geofence
 * PendingIntent, then injects the network pieces. Starting runs this chain: location lookup,
 * Regions command, network request, then a one-shot event bus listener keyed by the request id.
 * The listener parses the JSON, replaces the old geofences and persists the accepted regions.
 * Shared preferences carry all state between instances, and every outcome is reported as a status
 * string to an optional callback.
 */
package com.melrerel.internal.geo.geofencing;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.ContextModule;
import com.melrerel.internal.di.DaggerGeofenceComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.geo.Region;
import com.melrerel.internal.geo.RegionsData;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.ResultCallback;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappGeofencingClient {

    private final Logger devLog;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private GeofencingClient geofencingClient;
    /**
     * The same PendingIntent is used for adding and removing geofences, so removal targets exactly
     * what was registered.
     */
    private PendingIntent geofencePendingIntent;
    private FusedLocationProvider locationProvider;
    @Inject
    SSLSocketFactory sslSocketFactory;
    @Inject
    NetworkManager networkManager;
    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;
    @Inject
    EventBus eventBus;

    /**
     * Every status goes through reportGeofenceStatus, which skips reporting when this is null.
     */
    @Nullable
    private ResultCallback<String> callback;


    /**
     * Passes the application context to init, so the instance holds no reference to a caller's
     * Activity.
     */
    private MappGeofencingClient(Context context) {
        devLog = LoggerFactory.getDevLogger();
        init(context.getApplicationContext());
    }

    private void setCallback(@Nullable ResultCallback<String> callback){
        this.callback = callback;
    }

    /**
     * Order matters here: sharedPreferenceUtil must be assigned before the Dagger component is
     * built, because getConfiguration reads the SDK key, project ID and server from it.
     */
    private void init(Context context) {
        devLog.d("MappGeofencingClient created!");
        locationProvider = new FusedLocationProvider(context).setInterval(10).setFastestInterval(5);
        geofencingClient = LocationServices.getGeofencingClient(context);

        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // Above API 30 a mutability flag is required; Play services fills in the transition, so
        // the intent is mutable there.
        geofencePendingIntent = PendingIntent.getBroadcast(context, GeofenceBroadcastReceiver.REQUEST_CODE, intent, Build.VERSION.SDK_INT > 30 ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);

        // Builds the component from the stored configuration and fills sslSocketFactory,
        // networkManager, networkRequestProducer and eventBus.
        DaggerGeofenceComponent.builder().contextModule(new ContextModule(context)).networkModule(new NetworkModule()).configurationModule(new ConfigurationModule(getConfiguration())).build().inject(this);
    }

    private void start() {
        devLog.d("Starting client...");
        locationProvider.startLocationUpdates();
        getRegions();
    }

    /**
     * Any exception thrown while stopping updates or clearing regions becomes
     * GEOFENCE_ERROR_STOPPING. Otherwise the callback receives GEOFENCE_STOPPED_OK.
     */
    private void stop() {
        try {
            locationProvider.stopLocationUpdates();
            clearAllMonitoredRegions();
            if(callback != null) callback.onResult("GEOFENCE_STOPPED_OK");
        }
        catch (Exception ex){
            reportGeofenceStatus("GEOFENCE_ERROR_STOPPING");;
        }
    }

    /**
     * Each call creates a new client. Regions, version and the started flag reach later calls only
     * through shared preferences.
     */
    @SuppressLint("MissingPermission")
    public static void startGeofencing(Context context, @Nullable ResultCallback<String> callback) {
        MappGeofencingClient mappGeofencingClient = new MappGeofencingClient(context);
        mappGeofencingClient.setCallback(callback);
        mappGeofencingClient.start();
    }

    /**
     * The new instance builds an equal PendingIntent from the same receiver class and request
     * code. Android matches it to the one used when geofences were added, so removal works across
     * instances.
     */
    public static void stopGeofencing(Context context, @Nullable ResultCallback<String> callback) {
        MappGeofencingClient mappGeofencingClient = new MappGeofencingClient(context);
        mappGeofencingClient.setCallback(callback);
        mappGeofencingClient.stop();
    }

    /**
     * Runs asynchronously. A failed location lookup reports GEOFENCE_LOCATION_NOT_AVAILABLE, and a
     * missing network reports GEOFENCE_NO_INTERNET_CONNECTION.
     */
    private void getRegions() {
        devLog.d("Getting location...");
        locationProvider.getLocation().addOnSuccessListener((location) -> {
            devLog.d("Last known location: " + location);

            Regions regionsCommand;

            // A null last location still sends a request, just without coordinates. The stored
            // version defaults to 0 and the app ID to an empty string.
            if(location != null) {
                regionsCommand = new Regions(sharedPreferenceUtil.getRegionsVersion(0), sharedPreferenceUtil.getAppId(""), location.getLongitude(), location.getLatitude());
            }
            else{
                regionsCommand = new Regions(sharedPreferenceUtil.getRegionsVersion(0), sharedPreferenceUtil.getAppId(""));
            }

            NetworkRequestFactory factory = networkRequestProducer.getNetworkRequestFactory(regionsCommand);
            NetworkRequest regionsRequest = factory.createNetworkRequest(regionsCommand);
            try {
                sendRequest(regionsRequest);
            } catch (NoNetworkException e) {
                reportGeofenceStatus("GEOFENCE_NO_INTERNET_CONNECTION");
                e.printStackTrace();
            }
        }).addOnFailureListener(e -> {
            reportGeofenceStatus("GEOFENCE_LOCATION_NOT_AVAILABLE");
            devLog.e(e);
        });
    }

    /**
     * The response arrives later on the event bus, under a key derived from the id that
     * NetworkManager returns for this request.
     */
    private void sendRequest(NetworkRequest registrationRequest) throws NoNetworkException {
        devLog.d("Sending request...");
        long requestId = networkManager.sendRequest(registrationRequest, null, sslSocketFactory);
        String requestEventKey = NetworkManager.EventKeyBuilder.getKey(requestId);

        eventBus.subscribe(onRequestSuccess, requestEventKey, NetworkResponse.class);
    }

    /**
     * Unsubscribes itself on both success and exception, so it handles at most one response per
     * subscribed key.
     */
    private final EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String key, NetworkResponse event) {
            devLog.d("Response key: " + key, event);
            eventBus.unsubscribe(this, key);

            RegionsData regionsDataResponse;
            try {
                // A body that is not a JSON object throws JSONException here and reports
                // GEOFENCE_FAILED_GETTING_REGIONS.
                regionsDataResponse = getRegionsFromPayload(new JSONObject(event.getBody()));
                if (regionsDataResponse == null) {
                    reportGeofenceStatus("GEOFENCE_FAILED_GETTING_REGIONS");
                    return;
                }
                for(Region regionsData: regionsDataResponse.regions) {
                    devLog.i("Geofences from server: name = " + regionsData.name + " id = " + regionsData.id);
                }

                // Existing geofences on this PendingIntent are removed before the new set is
                // added, so the server's list replaces the old one instead of adding to it.
                geofencingClient.removeGeofences(geofencePendingIntent);
                monitorRegions(regionsDataResponse.regions, regionsDataResponse.version);

            } catch (JSONException e) {
                reportGeofenceStatus("GEOFENCE_FAILED_GETTING_REGIONS");
                e.printStackTrace();
            }
        }

        @Override
        public void onException(String key, Exception exception) {
            reportGeofenceStatus("GEOFENCE_FAILED_GETTING_REGIONS");
            eventBus.unsubscribe(this, key);
            devLog.e(exception, "Get Region failed", exception.getMessage());

        }
    };

    /**
     * Persists the accepted regions and version, plus the current time in milliseconds as the
     * region update date.
     */
    private void updateGeoRegionsData(List<Region> regions, int version){
        sharedPreferenceUtil.setRegionsList(regions);
        sharedPreferenceUtil.setRegionsVersion(version);
        Date date = Calendar.getInstance().getTime();
        sharedPreferenceUtil.setRegionUpdatedDate(date.getTime());
    }

    /**
     * Expects {"payload":{"get_regions":{"version":n,"regions":[...]}}}. A missing version becomes
     * 0 through optInt. Any other parse failure returns null, which the caller reports as a failed
     * region fetch.
     */
    private RegionsData getRegionsFromPayload(JSONObject regionsObject){

        RegionsData regionsData;
        JSONObject payload;
        try {
            payload = regionsObject.getJSONObject("payload");
            JSONObject regionPayload = payload.getJSONObject("get_regions");
            int version = regionPayload.optInt("version");
            regionsData = new RegionsData(version);
            List<Region> regionArrayList;
            // Without a "regions" key, the regions field is left as RegionsData set it.
            if(regionPayload.has("regions")) {
                JSONArray regions = regionPayload.getJSONArray("regions");
                regionArrayList = parseRegionsListFromJson(regions);
                regionsData.regions = regionArrayList;
            }

            return regionsData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each entry needs id, lat, lng, radius, name, durationFrom and durationTo, and any entry that
     * throws while being read is skipped. For example, three entries with the second lacking
     * "radius" yield a list of two.
     */
    private List<Region> parseRegionsListFromJson(JSONArray regions){
        List<Region> regionArrayList = new ArrayList<Region>();
        for(int i = 0 ; i < regions.length(); i++) {
            try {
                JSONObject object = regions.getJSONObject(i);
                long id = object.getLong("id");
                double lat = object.getDouble("lat");
                double lng = object.getDouble("lng");
                long radius = object.getLong("radius");
                String name = object.getString("name");
                long durationFrom = object.getLong("durationFrom");
                long durationTo = object.getLong("durationTo");
                Region region = new Region(id, lat, lng, radius, name, durationFrom, durationTo);
                regionArrayList.add(region);
            } catch (Exception e) {
            }
        }
        return regionArrayList;
    }

    private GeofencingRequest createGeofencingRequest(List<Geofence> geofences) {
        // INITIAL_TRIGGER_ENTER makes Play services fire an enter transition at once for any
        // geofence the device is already inside.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(geofences);
        return builder.build();
    }

    @SuppressLint("MissingPermission")
    private void monitorRegions(List<Region> regions, int version) {
        devLog.i("monitor regions start");
        List<Geofence> geoFencesList = new ArrayList<>();
        // A null or empty list returns without touching the registration or reporting any status.
        if (regions == null || regions.isEmpty()) {
            return;
        }
        List<Region> finalRegions = new ArrayList<>();
        // only the first 100 regions are registered
        if (regions.size() > 100) {
            // For example, 150 regions are cut to indices 0–99. finalRegions holds that same
            // subset for persistence.
            regions = regions.subList(0, 100);
            finalRegions.addAll(regions.subList(0, 100));
        }
        else{
            finalRegions.addAll(regions);
        }
        for (Region region : regions) {
            Geofence geoFence = region.toGeofence();
            // A region whose toGeofence gives null is not registered, but it stays in finalRegions
            // and is still persisted.
            if(geoFence != null) {
                geoFencesList.add(geoFence);
            }
        }

        // The started flag, region data and GEOFENCE_STARTED_OK are written only once Play
        // services confirms the add. On failure, an ApiException is mapped by status code and
        // anything else becomes GEOFENCE_GENERAL_ERROR.
        geofencingClient.addGeofences(createGeofencingRequest(geoFencesList), geofencePendingIntent).addOnSuccessListener((aVoid) ->  {
                    sharedPreferenceUtil.setGeofenceStarted(true);
                    updateGeoRegionsData(finalRegions, version);
                    reportGeofenceStatus("GEOFENCE_STARTED_OK");
                    devLog.d("geofences added!",  Arrays.toString(geoFencesList.toArray()));

                }
        ).addOnFailureListener(e -> {
            if(e instanceof ApiException) {
                resolveGeofenceFailure((ApiException) e);
            }
            else {
                reportGeofenceStatus("GEOFENCE_GENERAL_ERROR");;
                devLog.e("GEOFENCE ERROR: " + e);
            }
        });
    }

    /**
     * Turns Play services geofence status codes into callback status strings, with any unlisted
     * code reported as GEOFENCE_GENERAL_ERROR.
     */
    private void resolveGeofenceFailure(ApiException e){
        switch (e.getStatusCode()) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE: {
                reportGeofenceStatus("GEOFENCE_LOCATION_NOT_ACCURATE");
                devLog.e("GEOFENCE ERROR: Location is disabled or Improved Location Accuracy is disabled.");
                break;
            }
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES: {
                reportGeofenceStatus("GEOFENCE_TOO_MANY_GEOFENCES");
                devLog.e("GEOFENCE ERROR: Your app has registered more than 100 geofences.");
                break;
            }
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS: {
                reportGeofenceStatus("GEOFENCE_TOO_MANY_PENDING_INTENTS");
                devLog.e("GEOFENCE ERROR: You have provided more than 5 different PendingIntents");
                break;
            }
            case GeofenceStatusCodes.GEOFENCE_REQUEST_TOO_FREQUENT: {
                reportGeofenceStatus("GEOFENCE_TOO_MANY_GEOFENCE_CALLS");
                devLog.e("GEOFENCE ERROR: Your app has been adding Geofences too frequently.");
                break;
            }
            case GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION: {
                reportGeofenceStatus("GEOFENCE_LOCATION_PERMISSIONS_NOT_GRANTED");
                devLog.e("GEOFENCE ERROR: Required location permissions are not granted!");
                break;
            }
            default:{
                reportGeofenceStatus("GEOFENCE_GENERAL_ERROR");
                devLog.e("GEOFENCE ERROR: " + e.getMessage());
                break;
            }
        }
    }

    /**
     * Resets the persisted state: region list null, version 0, update date -1 and started flag
     * false. The next fetch therefore asks for version 0.
     */
    private void clearAllMonitoredRegions() {
        geofencingClient.removeGeofences(geofencePendingIntent);
        sharedPreferenceUtil.setRegionsList(null);
        sharedPreferenceUtil.setRegionsVersion(0);
        sharedPreferenceUtil.setRegionUpdatedDate(-1L);
        sharedPreferenceUtil.setGeofenceStarted(false);
    }

    /**
     * Stored values that are missing become empty strings in the options used to build the
     * injected network configuration.
     */
    private Configuration getConfiguration() {
        String sdkKey = sharedPreferenceUtil.getSDKKey("");
        String googleProjectId = sharedPreferenceUtil.getGoogleProjectId("");
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = sdkKey;
        options.googleProjectId = googleProjectId;
        options.server = MelrerelOptions.Server.get(sharedPreferenceUtil.getServer());

        return new Configuration(options);
    }

    private void reportGeofenceStatus(@GeofenceStatus.Status String status){
        if(callback != null) {
            callback.onResult(status);
        }
    }

}
