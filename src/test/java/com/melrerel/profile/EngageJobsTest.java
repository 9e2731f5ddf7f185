/*
 * Drives the SDK's public entry points the way a host app calls them and checks their effects in
 * shared preferences, in the SDK's state and in the device record kept by the test backend. The
 * tests cover what the first engage stores and its init listener, a second engage from stored
 * options, the exception before any engage, session reports and the once-a-day field update across
 * activity starts and stops, the tracker's hand-over of a short session, re-registration after
 * logOut, and clearing the badge and notifications. serverDevice, text and ready are the shared
 * lookups behind these checks.
 */
package com.melrerel.profile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ActivityInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrerel.DeviceInfo;
import com.melrerel.Melrerel;
import com.melrerel.SdkTest;
import com.melrerel.internal.lifecycle.ActivityLifecycleCallbacksTracker;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTracker;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTrackerImpl;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.internal.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start and the app-level jobs of Melrerel, as a host app calls them, against the stand-in. */
public class EngageJobsTest extends SdkTest {

    private JsonObject serverDevice() {
        return backend.device(Melrerel.instance().getDeviceInfo().id);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key and a JSON null both give null, so absent server fields can be compared
        // with null SDK values.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean ready() {
        return Melrerel.instance().isReady() && Melrerel.instance().isDeviceRegistered();
    }

    @Test
    public void engageStoresTheOptionsRegistersAndCallsTheInitListener() {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(app);
        // The first engage is expected to have stored each option in shared preferences, and the
        // CEP URL must be the backend's base URL.
        assertEquals("test-sdk-key", prefs.getSDKKey(""));
        assertEquals("test-project", prefs.getGoogleProjectId(""));
        assertEquals("test-app", prefs.getAppId(""));
        assertEquals("test-tenant", prefs.getTenantId(""));
        assertEquals(backend.baseUrl(), prefs.getCEPURL(""));

        AtomicReference<String> init = new AtomicReference<>();
        // Joining success and error into one string lets a single assertion check success true
        // together with a null error.
        Melrerel.instance().addInitListener((success, error) -> init.set(success + " " + error));
        assertTrue(waitFor(() -> init.get() != null));
        assertEquals("true null", init.get());

        JsonObject server = serverDevice();
        assertEquals("the server's user id is kept", text(server, "dmcUserId"), prefs.getDmcID());
        DeviceInfo info = Melrerel.instance().getDeviceInfo();
        assertEquals("a1b2c3d4e5f60718", info.id);
        JsonObject fields = server.getAsJsonObject("fields");
        assertEquals(text(fields, "locale"), info.locale);
        assertEquals(text(fields, "resolution"), info.resolution);
        assertEquals(text(fields, "clientVersion"), info.sdkVersion);
    }

    @Test
    public void engageFromStoredOptionsFetchesTheAppConfigAndIsRefusedWithoutThem() {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(app);
        // The expected config id is the name-based UUID of the SDK key's UTF-8 bytes; after the
        // first fetch the stored id is cleared, and an engage without options must fetch the app
        // config exactly once more and store that id again.
        String configId = UUID.nameUUIDFromBytes("test-sdk-key".getBytes(StandardCharsets.UTF_8)).toString();
        assertTrue("the first start's fetch is done", waitFor(() -> !prefs.getConfigId("").isEmpty()));
        prefs.setConfigId("");
        int fetched = backend.received("app_conf").size();
        MelrerelServiceAdapter first = MelrerelServiceAdapter.getInstance();

        Melrerel.engage(app);

        assertTrue(waitFor(() -> MelrerelServiceAdapter.getInstance() != first && ready()));
        assertTrue("app config fetched and kept", waitFor(() -> configId.equals(prefs.getConfigId(""))));
        assertEquals(fetched + 1, backend.received("app_conf").size());

        // With the stored SDK key cleared, engage must return without building a new adapter,
        // which the identity check shows.
        prefs.setSDKKey("");
        MelrerelServiceAdapter second = MelrerelServiceAdapter.getInstance();
        Melrerel.engage(app);
        assertSame("no engage without a stored sdk key", second, MelrerelServiceAdapter.getInstance());
    }

    @Test
    public void aCallBeforeEngageThrows() throws Exception {
        Melrerel sdk = Melrerel.instance();
        // Reflection clears the private adapter field to recreate the state before any engage; the
        // finally block puts the old adapter back so later tests still see an engaged SDK.
        Field adapter = Melrerel.class.getDeclaredField("melrerelServiceAdapter");
        adapter.setAccessible(true);
        Object engaged = adapter.get(sdk);
        adapter.set(sdk, null); // as before the first engage
        try {
            Melrerel.instance();
            fail("instance() before engage");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("engage()"));
        } finally {
            adapter.set(sdk, engaged);
        }
    }

    /** The start of the first activity reports the session and runs the daily update, which sends changed device fields once a day. */
    @Test
    public void activityStartsReportTheSessionAndRunTheDailyUpdate() {
        Locale locale = Locale.getDefault();
        try {
            // Canada French changes the locale field to fr_CA; setup takes the activity through
            // start and resume, which should report the session with timeSpent 0 and send the
            // changed field.
            Locale.setDefault(Locale.CANADA_FRENCH);
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            assertSame(controller.get(), Melrerel.instance().getLastActivity());
            assertTrue("changed field sent by the update", waitFor(() -> "fr_CA".equals(text(serverDevice().getAsJsonObject("fields"), "locale"))));
            assertTrue(waitFor(() -> serverDevice().get("events").toString().contains("\"timeSpent\":\"0\"")));

            // Stopping the only activity clears the last activity and should report the session
            // end, with timeSpent 2 as the backend records it.
            controller.pause().stop();
            assertNull(Melrerel.instance().getLastActivity());
            assertTrue("session end reported", waitFor(() -> serverDevice().get("events").toString().contains("\"timeSpent\":\"2\"")));

            // The locale changes again before the second start; once the tag added afterwards
            // reaches the server, the locale must still be fr_CA because the daily update has
            // already run.
            Locale.setDefault(Locale.GERMANY);
            int events = serverDevice().getAsJsonArray("events").size();
            controller.start().resume();
            assertTrue(waitFor(() -> serverDevice().getAsJsonArray("events").size() > events));
            String marker = "after-second-start-" + UUID.randomUUID();
            Melrerel.instance().addTag(marker);
            assertTrue(waitFor(() -> serverDevice().get("tags").toString().contains(marker)));
            assertEquals("no second update on the same day", "fr_CA", text(serverDevice().getAsJsonObject("fields"), "locale"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A session that ends within a second, before anything takes the lifecycle events, is handed over as a start and its end. */
    @Test
    public void aShortSessionBeforeTheConsumerIsHandedOverAsStartAndEnd() throws Exception {
        // The tracker is built directly and has no consumer yet, so the start and the stop posted
        // to it stay pending.
        ApplicationLifecycleTrackerImpl tracker = new ApplicationLifecycleTrackerImpl(new ActivityLifecycleCallbacksTracker(app));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        tracker.onActivityStarted(activity);
        tracker.onActivityStopped(activity);
        Thread.sleep(300); // both events are queued on the tracker's thread

        List<String> handed = new ArrayList<>();
        // handed is checked right after setConsumer without any wait, so the pending start and end
        // must be delivered during that call, on this thread.
        tracker.setConsumer(new ApplicationLifecycleTracker.Consumer() {
            @Override
            public void onApplicationStarted() {
                handed.add("started");
            }

            @Override
            public void onApplicationFinished(int sessionLength) {
                handed.add("finished after " + sessionLength);
            }
        });

        assertEquals(List.of("started", "finished after 0"), handed);
    }

    /** logOut marks the device unregistered, restarts and registers it again, keeping what the server answers. */
    @Test
    public void logOutRegistersTheDeviceAgain() {
        String key = Melrerel.instance().getDeviceInfo().id;
        String alias = "server-alias-" + UUID.randomUUID();
        // The backend is made to return an alias on registration; the finally block resets it to
        // null so other tests do not get it.
        backend.putDeviceAttributes(key, "{\"alias\":\"" + alias + "\"}");
        try {
            int registrations = backend.received("register").size();
            MelrerelServiceAdapter before = MelrerelServiceAdapter.getInstance();

            // With false as the second argument, logOut is expected to send a new register
            // request, build a new adapter that becomes ready and registered, and keep the
            // returned alias both in the SDK and in preferences.
            Melrerel.instance().logOut(app, false);

            assertTrue(waitFor(() -> backend.received("register").size() > registrations));
            assertTrue(waitFor(() -> MelrerelServiceAdapter.getInstance() != before && ready()));
            assertTrue("alias from the registration answer", waitFor(() -> alias.equals(Melrerel.instance().getAlias())));
            assertEquals(alias, SharedPreferenceUtil.getInstance(app).getAlias());
        } finally {
            backend.putDeviceAttributes(key, "{\"alias\":null}");
        }
    }

    @Test
    public void badgeAndNotificationsAreClearedAndTheOrientationIsKept() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A posted notification and a stored badge count of 3 give both clear actions something to
        // remove; the orientation set afterwards is expected to be stored in preferences.
        manager.notify(7, new Notification.Builder(app, "channel_id_001").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(app);
        prefs.setBadgeCount(3);

        Melrerel.removeBadgeNumber(app);
        Melrerel.setOrientation(app, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        assertEquals(0, shadowOf(manager).size());
        assertEquals(0, (int) prefs.getBadgeCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, (int) prefs.getOrientation());
    }
}
