/*
 * Pins down the rules geofencing rests on. These cover which entries of a get_regions answer
 * become geofences and stored regions, and when a later answer replaces them. A failed add leaves
 * nothing stored, and region_status is sent only when a region's stored inside or outside state
 * flips. Transitions for region 42 are sent through PlayServicesStandIn and handled on the main
 * looper, and the alarm they schedule is fired to send the report. Both the job path and the
 * geofencing-client path are covered.
 */
package com.melrerel.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.gson.JsonObject;
import com.melrerel.Melrerel;
import com.melrerel.internal.geo.AlarmReceiver;
import com.melrerel.internal.geo.geofencing.GeofenceStatus;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules geofencing rests on. */
public class GeoRulesTest extends GeoTest {

    /**
     * Frankfurt has no radius key, so the answer handling drops this entry.
     */
    private static final String NO_RADIUS = "{\"id\":45,\"lat\":50.11,\"lng\":8.68,\"name\":\"Frankfurt\",\"durationFrom\":0,\"durationTo\":0}";
    /**
     * A fix inside the Berlin region, used for every transition in these tests.
     */
    private final Location berlin = PlayServicesStandIn.location(52.52, 13.40);

    @Test
    public void aGetRegionsAnswerBecomesTheStoredRegionsAndTheirGeofences() throws Exception {
        grantLocation();
        backend.putRegions(regions(BERLIN, NO_RADIUS, HAMBURG));
        assertTrue(Melrerel.instance().startGeoFencing());
        SystemJobs.runAll();
        assertTrue(waitFor(() -> prefs.getRegionsList().size() == 2 && prefs.getRegionStatusDate(-1L) != -1L));

        assertEquals(List.of("42", "43"), PlayServicesStandIn.addedIds()); // an entry missing a key is left out
        GeofencingRequest request = PlayServicesStandIn.added.get(0).request;
        // INITIAL_TRIGGER_ENTER makes Play services send an enter at once when the device is
        // already inside a newly added region.
        assertEquals(GeofencingRequest.INITIAL_TRIGGER_ENTER, request.getInitialTrigger());
        Geofence berlinFence = request.getGeofences().get(0);
        assertEquals(52.52, berlinFence.getLatitude(), 1e-9);
        assertEquals(13.40, berlinFence.getLongitude(), 1e-9);
        // The radius comes from the answer's radius field: 200 for Berlin.
        assertEquals(200f, berlinFence.getRadius(), 0f);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT, berlinFence.getTransitionTypes());
        // Geofences never expire; they are dropped only by removal.
        assertEquals(Geofence.NEVER_EXPIRE, berlinFence.getExpirationTime());
        assertEquals(43, prefs.getRegionsList().get(1).id);
        int version = prefs.getRegionsVersion(0);
        // Storing an answer raises the version above the 0 that every test starts from.
        assertTrue(version > 0);
        assertNotEquals(-1L, prefs.getRegionStatusDate(-1L));
    }

    @Test
    public void regionsPlayServicesRefusesAreNotStored() throws Exception {
        grantLocation();
        backend.putRegions(regions(BERLIN));
        // Every addGeofences call now fails, as it does when Play services holds too many
        // geofences.
        PlayServicesStandIn.addFailure = new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
        int asked = backend.received("get_regions").size();
        assertTrue(Melrerel.instance().startGeoFencing());
        SystemJobs.runAll();

        assertTrue(waitFor(() -> backend.received("get_regions").size() > asked));
        // The fetch is seen at the backend before the add fails, so a short sleep gives the
        // failure time to land before the empty list is checked.
        Thread.sleep(300);
        assertTrue("so the next answer adds them again", prefs.getRegionsList().isEmpty());
    }

    @Test
    public void aLaterAnswerReplacesTheRegionsOnlyOnceTheStoredOnesAreAMinuteOld() throws Exception {
        grantLocation();
        backend.putRegions(regions(BERLIN, HAMBURG));
        Melrerel.instance().startGeoFencing();
        SystemJobs.runAll();
        assertTrue(waitFor(() -> prefs.getRegionsList().size() == 2 && prefs.getRegionStatusDate(-1L) != -1L));
        int firstVersion = prefs.getRegionsVersion(0);
        int asked = backend.received("get_regions").size();
        backend.putRegions(regions(HAMBURG, MUNICH));

        assertTrue(Melrerel.instance().startGeoFencing()); // regions fetched less than a minute ago
        // No job is enqueued while the stored regions are less than a minute old.
        assertTrue(SystemJobs.enqueued.isEmpty());

        // 61 seconds back passes the one-minute rule, so the next start fetches again.
        long stale = System.currentTimeMillis() - 61_000;
        prefs.setRegionUpdatedDate(stale);
        assertTrue(Melrerel.instance().startGeoFencing());
        SystemJobs.runAll();
        // Replacing the regions adds one to the version, so firstVersion + 1 marks the new answer
        // as stored.
        assertTrue(waitFor(() -> prefs.getRegionsVersion(0) == firstVersion + 1 && prefs.getRegionsList().size() == 2
                && prefs.getRegionStatusDate(-1L) > stale));

        // The fetch reports the version stored before it.
        assertEquals(String.valueOf(firstVersion), sent("get_regions", asked).get(0).get("version").getAsString());
        // Only region 42, absent from the new answer, is removed, and it is removed by request id
        // rather than by PendingIntent.
        assertEquals(List.of(List.of("42")), PlayServicesStandIn.removed);
        assertEquals(List.of("42", "43", "44"), PlayServicesStandIn.addedIds()); // 43 is not asked for again
        // The stored list follows the new answer: 43, then 44.
        assertEquals(List.of(43L, 44L), List.of(prefs.getRegionsList().get(0).id, prefs.getRegionsList().get(1).id));
    }

    @Test
    public void aTransitionIsReportedOnlyWhenTheRegionsStateFlips() throws Exception {
        startGeoFencing(BERLIN);
        int before = backend.received("region_status").size();

        transition(Geofence.GEOFENCE_TRANSITION_EXIT); // no enter before: nothing to report
        // Even with nothing to report, the exit is stored as state false for 42.
        assertTrue(waitFor(() -> Boolean.FALSE.equals(prefs.getRegionStatusMap().get("42"))));
        transition(Geofence.GEOFENCE_TRANSITION_DWELL);
        // A dwell is ignored: no alarm is scheduled.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());

        transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        assertTrue(waitFor(() -> Boolean.TRUE.equals(prefs.getRegionStatusMap().get("42"))));
        transition(Geofence.GEOFENCE_TRANSITION_ENTER); // still inside
        // Only the first enter scheduled an alarm; the repeated one did not add another.
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
        fireAlarms();
        assertTrue(waitFor(() -> sent("region_status", before).size() == 1));

        transition(Geofence.GEOFENCE_TRANSITION_EXIT);
        fireAlarms();
        // After the exit, the stored event id for 42 is an empty string, so the next enter gets a
        // fresh event_key.
        assertTrue(waitFor(() -> sent("region_status", before).size() == 2 && "".equals(prefs.getRegionStatusMapID().get("42"))
                && Boolean.FALSE.equals(prefs.getRegionStatusMap().get("42"))));
        transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        fireAlarms();
        assertTrue(waitFor(() -> sent("region_status", before).size() == 3));

        List<JsonObject> reports = sent("region_status", before);
        // Trace: exit (state already out), dwell, enter gives 0, enter again gives nothing, exit
        // gives 1, enter gives 0.
        assertEquals(List.of("0", "1", "0"), List.of(eventType(reports, 0), eventType(reports, 1), eventType(reports, 2)));
        assertEquals(reports.get(0).get("event_key").getAsString(), reports.get(1).get("event_key").getAsString());
        assertNotEquals(reports.get(1).get("event_key").getAsString(), reports.get(2).get("event_key").getAsString());
    }

    @Test
    public void anAlarmWithoutARegionStatusSendsNothing() throws Exception {
        startGeoFencing(BERLIN);
        int before = backend.received("region_status").size();

        // An alarm broadcast carrying no region status must send nothing and show no notification,
        // not even an error one.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);

        assertFalse(notificationTexts().contains("BAD GEO NOTIFICATION"));
        assertEquals(0, sent("region_status", before).size());
        assertFalse(notificationTexts().stream().anyMatch(t -> t.startsWith("Geofence id sent to server")));
    }

    @Test
    public void theGeofencingClientReportsWhatPlayServicesRefusesAndStoresNothing() throws Exception {
        grantLocation();
        backend.putRegions(regions(BERLIN));
        // A permission failure from Play services becomes
        // GEOFENCE_LOCATION_PERMISSIONS_NOT_GRANTED, the only status passed to the callback.
        PlayServicesStandIn.addFailure = new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION));
        List<String> statuses = new CopyOnWriteArrayList<>();

        Melrerel.instance().startGeoFencing(statuses::add);

        assertTrue(waitFor(() -> !statuses.isEmpty()));
        assertEquals(List.of(GeofenceStatus.GEOFENCE_LOCATION_PERMISSIONS_NOT_GRANTED), statuses);
        assertTrue(prefs.getRegionsList().isEmpty());
        assertFalse(prefs.getGeofenceStarted());
    }

    @Test
    public void theGeofencingClientsTransitionsAreReportedOnlyOnAFlipToo() throws Exception {
        grantLocation();
        backend.putRegions(regions(BERLIN));
        List<String> statuses = new CopyOnWriteArrayList<>();
        Melrerel.instance().startGeoFencing(statuses::add);
        assertTrue(waitFor(() -> statuses.contains(GeofenceStatus.GEOFENCE_STARTED_OK)));
        int before = backend.received("region_status").size();

        // Exit with no prior enter, enter, then a repeated enter: only the first enter flips the
        // state.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT);
        transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        assertTrue(waitFor(() -> sent("region_status", before).size() >= 1)); // each report is its own job: the exit's may not overtake
        transition(Geofence.GEOFENCE_TRANSITION_EXIT);

        assertTrue(waitFor(() -> sent("region_status", before).size() >= 2));
        // After two reports, a short wait lets any extra report arrive, so checking for exactly 2
        // means something.
        Thread.sleep(200);
        List<JsonObject> reports = sent("region_status", before);
        assertEquals(2, reports.size());
        assertEquals(List.of("0", "1"), List.of(eventType(reports, 0), eventType(reports, 1)));
        assertEquals(reports.get(0).get("event_key").getAsString(), reports.get(1).get("event_key").getAsString());
    }

    /**
     * Sends the transition for 42 at Berlin and idles the main looper, so the receiver has handled
     * it before this returns.
     */
    private void transition(int transition) throws Exception {
        PlayServicesStandIn.sendTransition(app, "42", transition, berlin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The event_type string of report i.
     */
    private static String eventType(List<JsonObject> reports, int i) {
        return reports.get(i).get("event_type").getAsString();
    }
}
