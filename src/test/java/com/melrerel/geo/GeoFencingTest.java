/*
 * Drives geofencing through the started SDK. startGeoFencing enqueues a GeoFenceService job, and
 * SystemJobs runs it. The job asks the backend for regions, stores them in the preferences and
 * hands them to PlayServicesStandIn as geofences. Transitions go back through the PendingIntent
 * the SDK handed over, and alarms or a worker report them as region_status requests. The backend
 * keeps requests from all tests, so each test counts those already received and reads only later
 * ones through sent().
 */
package com.melrerel.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.gson.JsonObject;
import com.melrerel.Melrerel;
import com.melrerel.internal.geo.GeoFenceService;
import com.melrerel.internal.geo.Region;
import com.melrerel.internal.geo.geofencing.GeofenceBroadcastReceiver;
import com.melrerel.internal.geo.geofencing.GeofenceStatus;
import com.melrerel.internal.geo.geofencing.LocationBroadcastReceiver;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The geofencing jobs, through the started SDK. */
public class GeoFencingTest extends GeoTest {

    @Test
    public void startGeoFencingFetchesStoresAndMonitorsTheRegions() throws Exception {
        grantLocation();
        backend.putRegions(regions(BERLIN, HAMBURG));
        // The backend is static and shared by every test, so earlier get_regions requests are
        // counted and skipped.
        int before = backend.received("get_regions").size();

        assertTrue(Melrerel.instance().startGeoFencing());
        // The job is only enqueued here; it does not run until SystemJobs.runAll, so its target
        // class can be checked first.
        assertTrue(waitFor(() -> !SystemJobs.enqueued.isEmpty()));
        assertEquals(GeoFenceService.class.getName(), SystemJobs.enqueued.get(0).job.getService().getClassName());
        SystemJobs.runAll();

        // The region status date is the service's last write, so waiting on it too means the
        // stored list and the started flag are final.
        assertTrue(waitFor(() -> PlayServicesStandIn.added.size() == 1 && prefs.getRegionsList().size() == 2
                && prefs.getRegionStatusDate(-1L) != -1L));
        List<JsonObject> asked = sent("get_regions", before);
        assertEquals(1, asked.size());
        // The request carries the fix PlayServicesStandIn.reset sets (52.52, 13.40) and the appID
        // from SdkTest.options.
        assertEquals("52.52", asked.get(0).get("latitude").getAsString());
        assertEquals("test-app", asked.get(0).get("application_id").getAsString());
        // Both regions come in one addGeofences call, in the order the backend listed them.
        assertEquals(List.of("42", "43"), PlayServicesStandIn.addedIds());
        List<Region> stored = prefs.getRegionsList();
        assertEquals(42, stored.get(0).id);
        assertEquals("Hamburg", stored.get(1).name);
        assertTrue(prefs.getGeofenceStarted());
    }

    @Test
    public void startGeoFencingWithoutLocationPermissionOrBeforeReadyReturnsFalse() {
        denyLocation();
        assertFalse(Melrerel.instance().startGeoFencing());
        assertFalse(prefs.getGeofenceStarted());

        grantLocation();
        // Engaging again starts the SDK anew, so until its service binds, startGeoFencing refuses
        // before any job is enqueued.
        Melrerel.engage(app, options()); // a new start: the SDK's service is not bound yet
        assertFalse(Melrerel.instance().isReady());
        assertFalse(Melrerel.instance().startGeoFencing());

        assertTrue(SystemJobs.enqueued.isEmpty());
        assertFalse(prefs.getGeofenceStarted());
        AtomicBoolean started = new AtomicBoolean(); // isReady alone may still answer from the first start's state
        // The test waits for the second start to succeed, so the SDK is ready again when the next
        // test begins.
        Melrerel.instance().addInitListener((success, error) -> started.set(success));
        assertTrue(waitFor(() -> started.get() && Melrerel.instance().isReady()));
    }

    @Test
    public void enterAndExitSendRegionStatusAndShowTheNotification() throws Exception {
        startGeoFencing(BERLIN);
        int before = backend.received("region_status").size();
        // A fix about 13 metres from the Berlin centre: 0.0001 degrees is about 11 m north and
        // about 7 m east, well inside the 200 m radius.
        Location here = PlayServicesStandIn.location(52.5201, 13.4001);

        PlayServicesStandIn.sendTransition(app, "42", Geofence.GEOFENCE_TRANSITION_ENTER, here);
        // The enter schedules an alarm, and firing it is what sends the region_status request.
        fireAlarms();
        assertTrue(waitFor(() -> sent("region_status", before).size() == 1 && Boolean.TRUE.equals(prefs.getRegionStatusMap().get("42"))));
        PlayServicesStandIn.sendTransition(app, "42", Geofence.GEOFENCE_TRANSITION_EXIT, here);
        fireAlarms();
        assertTrue(waitFor(() -> sent("region_status", before).size() == 2));

        JsonObject enter = sent("region_status", before).get(0);
        JsonObject exit = sent("region_status", before).get(1);
        assertEquals("42", enter.get("region_id").getAsString());
        // event_type 0 marks an enter and 1 an exit.
        assertEquals("0", enter.get("event_type").getAsString());
        assertEquals("1", exit.get("event_type").getAsString());
        assertEquals("52.5201", enter.get("latitude").getAsString());
        // version is the regions version stored along with the fetched regions.
        assertEquals(String.valueOf(prefs.getRegionsVersion(0)), enter.get("version").getAsString());
        // Enter and exit of one visit share the same event_key.
        assertEquals(enter.get("event_key").getAsString(), exit.get("event_key").getAsString());
        assertTrue(notificationTexts().contains("Geofence id sent to server: id = 42"));
    }

    @Test
    public void stopGeoFencingRemovesTheGeofencesAndSendsNoFurtherRegionStatus() throws Exception {
        startGeoFencing(BERLIN);
        int before = backend.received("region_status").size();

        assertTrue(Melrerel.instance().stopGeoFencing());
        // The stop work is run before the removals and the cleared preferences are checked.
        SystemJobs.runAll();

        // Geofences are removed by the same PendingIntent they were added with.
        assertTrue(PlayServicesStandIn.removed.contains(PlayServicesStandIn.added.get(0).pendingIntent));
        assertTrue(prefs.getRegionsList().isEmpty());
        assertFalse(prefs.getGeofenceStarted());
        // A transition after stopping still reaches the receiver, but no alarm is scheduled and
        // nothing is sent.
        PlayServicesStandIn.sendTransition(app, "42", Geofence.GEOFENCE_TRANSITION_ENTER, PlayServicesStandIn.location(52.52, 13.40));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
        assertEquals(0, sent("region_status", before).size());
    }

    @Test
    public void afterRebootTheStoredGeofencesAreRequestedAgain() throws Exception {
        startGeoFencing(BERLIN, HAMBURG);
        PlayServicesStandIn.added.clear(); // a reboot: Play services holds no geofences
        long stored = prefs.getRegionStatusDate(-1L);

        // The boot broadcast only enqueues a job with the BOOT_COMPLETE action; running it adds
        // the geofences and fetches the regions again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GeoFenceService.BOOT_COMPLETE, SystemJobs.enqueued.get(0).intent.getAction());
        SystemJobs.runAll();

        assertTrue(waitFor(() -> PlayServicesStandIn.addedIds().containsAll(List.of("42", "43"))
                && prefs.getRegionStatusDate(-1L) > stored)); // and the regions fetched again are stored
        assertEquals(2, prefs.getRegionsList().size());
    }

    @Test
    public void theGeofencingClientMonitorsTheRegionsAndItsWorkerSendsTheTransition() throws Exception {
        grantLocation();
        backend.putRegions(regions(BERLIN, HAMBURG));
        int before = backend.received("region_status").size();
        List<String> statuses = new CopyOnWriteArrayList<>();

        // This overload needs no SystemJobs.runAll: it reports status strings to the callback, and
        // the test waits for GEOFENCE_STARTED_OK.
        Melrerel.instance().startGeoFencing(statuses::add);

        assertTrue(waitFor(() -> statuses.contains(GeofenceStatus.GEOFENCE_STARTED_OK)));
        // Location updates go to LocationBroadcastReceiver through a mutable PendingIntent;
        // Android merges fill-in extras only into a mutable one.
        assertEquals(LocationBroadcastReceiver.class.getName(), target(PlayServicesStandIn.locationUpdates.get(0)));
        assertFalse("Play services can fill in the location", shadowOf(PlayServicesStandIn.locationUpdates.get(0)).isImmutable());
        PendingIntent geofenceIntent = PlayServicesStandIn.added.get(0).pendingIntent;
        assertEquals(GeofenceBroadcastReceiver.class.getName(), target(geofenceIntent));
        assertEquals(List.of(geofenceIntent), PlayServicesStandIn.removed); // the old set goes first
        assertEquals(List.of("42", "43"), PlayServicesStandIn.addedIds());
        assertEquals(2, prefs.getRegionsList().size());
        assertTrue(prefs.getGeofenceStarted());

        // No alarms are fired here, because the worker sends the transition on its own.
        PlayServicesStandIn.sendTransition(app, "43", Geofence.GEOFENCE_TRANSITION_ENTER, PlayServicesStandIn.location(53.55, 9.99));
        assertTrue(waitFor(() -> sent("region_status", before).size() == 1));
        JsonObject enter = sent("region_status", before).get(0);
        assertEquals("43", enter.get("region_id").getAsString());
        assertEquals("0", enter.get("event_type").getAsString());
        assertEquals("53.55", enter.get("latitude").getAsString());

        assertTrue(Melrerel.instance().stopGeoFencing()); // ends what this start began too
        // Stopping removes by the geofence PendingIntent a second time and removes every
        // location-update PendingIntent this start requested.
        assertEquals(List.of(geofenceIntent, geofenceIntent), PlayServicesStandIn.removed);
        assertEquals(PlayServicesStandIn.locationUpdates, PlayServicesStandIn.locationUpdatesRemoved);
        assertFalse(prefs.getGeofenceStarted());
    }

    /**
     * The class name of the component that the PendingIntent's saved intent targets.
     */
    private static String target(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent().getComponent().getClassName();
    }
}
