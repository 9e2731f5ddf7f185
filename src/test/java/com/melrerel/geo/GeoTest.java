package com.melrerel.geo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melrerel.Melrerel;
import com.melrerel.SdkTest;
import com.melrerel.example.ExampleManifest;
import com.melrerel.internal.util.SharedPreferenceUtil;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The started SDK with Play services location standing in (PlayServicesStandIn) and JobIntentService
 * work run as the system runs it (SystemJobs). Geofencing state lives in the SDK's preferences,
 * which outlive a test, so each test starts from geofencing never started.
 */
@Config(shadows = {PlayServicesStandIn.ShadowLocationServices.class,
        PlayServicesStandIn.ShadowGoogleApiClientBuilder.class,
        SystemJobs.ShadowJobSchedulerKeepingWork.class, RuntimePermissions.class})
public abstract class GeoTest extends SdkTest {

    protected static final String BERLIN = "{\"id\":42,\"lat\":52.52,\"lng\":13.40,\"radius\":200,\"name\":\"Berlin\",\"durationFrom\":0,\"durationTo\":0}";
    protected static final String HAMBURG = "{\"id\":43,\"lat\":53.55,\"lng\":9.99,\"radius\":300,\"name\":\"Hamburg\",\"durationFrom\":0,\"durationTo\":0}";
    protected static final String MUNICH = "{\"id\":44,\"lat\":48.14,\"lng\":11.58,\"radius\":250,\"name\":\"Munich\",\"durationFrom\":0,\"durationTo\":0}";

    protected SharedPreferenceUtil prefs;

    @Before
    public void geofencingNeverStarted() {
        PlayServicesStandIn.reset();
        SystemJobs.enqueued.clear();
        prefs = SharedPreferenceUtil.getInstance(app);
        prefs.setGeofenceStarted(false);
        prefs.setRegionsList(null);
        prefs.setRegionsVersion(0);
        prefs.setRegionUpdatedDate(-1);
        prefs.setRegionStatus(new HashMap<>());
        prefs.setRegionStatusID(new HashMap<>());
        validatedNetwork();
        ExampleManifest.workManager(app);
    }

    /** The device's network is validated (reaches the internet), as WorkManager's CONNECTED constraint asks from API 26. */
    private void validatedNetwork() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Starts geofencing (permission granted) with these regions at the backend, until they are monitored and
     * stored (the update date is the service's last write). */
    protected void startGeoFencing(String... regions) throws Exception {
        grantLocation();
        backend.putRegions(regions(regions));
        assertTrue(Melrerel.instance().startGeoFencing());
        SystemJobs.runAll();
        assertTrue(waitFor(() -> PlayServicesStandIn.addedIds().size() == regions.length
                && prefs.getRegionsList().size() == regions.length && prefs.getRegionStatusDate(-1L) != -1L));
    }

    /** Location permission revoked, as the user does in the settings. */
    protected void denyLocation() {
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}) {
            shadowOf(app).denyPermissions(permission);
        }
    }

    protected AlarmManager alarmManager() {
        return app.getSystemService(AlarmManager.class);
    }

    /** Fires the alarms set so far, as the system does when they are due. */
    protected void fireAlarms() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(alarmManager());
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the notifications shown. */
    protected List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    protected static String regions(String... regions) {
        return "[" + String.join(",", regions) + "]";
    }

    /** The action's data in the requests the backend got after the first {@code skip}. */
    protected static List<JsonObject> sent(String action, int skip) {
        List<JsonObject> all = backend.received(action);
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject request : all.subList(Math.min(skip, all.size()), all.size()))
            data.add(request.getAsJsonObject("actions").getAsJsonObject(action));
        return data;
    }
}
