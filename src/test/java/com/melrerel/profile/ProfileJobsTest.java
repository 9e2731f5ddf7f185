/*
 * Drives the public Melrerel API, and MelrerelServiceAdapter where needed, for alias, tags,
 * attributes, registration state, push enablement and events, then waits for each change to show
 * in the test backend's record of the current device. Each value is made unique with a random UUID
 * so that substring checks on the server's JSON cannot match data left by other tests.
 * serverDevice and text are the shared readers. The first fetches the backend's record by device
 * id, and the second turns a missing or JSON-null field into null so that comparisons such as
 * alias.equals(...) come out false rather than throwing.
 */
package com.melrerel.profile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.Melrerel;
import com.melrerel.RequestStatus;
import com.melrerel.SdkTest;
import com.melrerel.analytics.Event;
import com.melrerel.internal.api.event.InternalEventFactory;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.push.fcm.MappMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device profile jobs (alias, tags, attributes, registration flag, events) through Melrerel, against the stand-in. */
public class ProfileJobsTest extends SdkTest {

    private JsonObject serverDevice() {
        return backend.device(Melrerel.instance().getDeviceInfo().id);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Null for a missing key or JSON null, otherwise the string form, so an attribute cleared
        // to the empty string reads as "" and not as null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    @Test
    public void aliasIsSetOnTheServerAndAnsweredBackByIt() {
        Melrerel sdk = Melrerel.instance();
        String alias = "alias-" + UUID.randomUUID();

        // A blank alias is rejected at the call with INVALID_VALUE; only the real alias is
        // accepted.
        assertEquals(RequestStatus.INVALID_VALUE, sdk.setAlias(" "));
        assertEquals(RequestStatus.SUCCESS, sdk.setAlias(alias));

        assertTrue("alias on the server", waitFor(() -> alias.equals(text(serverDevice(), "alias"))));
        // getAlias has to reflect the server's answer and not just the call, so it is awaited
        // separately after the server-side check.
        assertTrue("alias kept from the server's answer", waitFor(() -> alias.equals(sdk.getAlias())));
        AtomicReference<String> answer = new AtomicReference<>();
        // onError stores a prefixed message, so a failure also ends the wait and shows up in the
        // assertEquals below instead of as a timeout.
        assertEquals(RequestStatus.SUCCESS, sdk.getAliasFromServer(false, new GetAliasCallback() {
            @Override
            public void onSuccess(String a) {
                answer.set(a);
            }

            @Override
            public void onError(String error) {
                answer.set("error: " + error);
            }
        }));
        assertTrue(waitFor(() -> answer.get() != null));
        assertEquals(alias, answer.get());
    }

    @Test
    public void tagsAndAttributesReachTheServerAndReadBack() throws Exception {
        Melrerel sdk = Melrerel.instance();
        String kept = "kept-" + UUID.randomUUID(), dropped = "dropped-" + UUID.randomUUID();
        // The pattern has no time zone, so parsing uses the JVM default; the server is expected to
        // show the same wall-clock time in ISO form with a T separator.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-01 10:20:30");

        sdk.addTag(kept);
        sdk.addTag(dropped);
        // Adding and then removing the same tag must leave it absent on the server, which relies
        // on the commands being applied in the order given.
        sdk.removeTag(dropped);
        sdk.setAttribute("colour", "blue");
        sdk.setAttribute("size", 42);
        sdk.setAttribute("member", true);
        sdk.setAttribute("since", date);
        sdk.setAttribute("nickname", "bob");
        // Removing an attribute is expected to leave it as an empty string, both on the server and
        // locally, rather than dropping the key.
        sdk.removeAttribute("nickname");

        // The condition waits for the last commands of each kind, the date attribute and the two
        // removals; the individual values are checked once it holds.
        boolean reached = waitFor(() -> {
            JsonObject d = serverDevice();
            JsonObject a = d.getAsJsonObject("attributes");
            return d.get("tags").toString().contains(kept) && !d.get("tags").toString().contains(dropped)
                    && a.has("since") && "".equals(text(a, "nickname"));
        });
        // The message prints the server record and the local tags to show what was missing if the
        // wait times out.
        assertTrue("all reached the server: " + serverDevice() + " local " + sdk.getTags(), reached);
        JsonObject attributes = serverDevice().getAsJsonObject("attributes");
        assertEquals("blue", text(attributes, "colour"));
        // The number and the boolean keep their JSON types on the server, while the local getters
        // below return their text, "42" and "true".
        assertEquals(42, attributes.get("size").getAsInt());
        assertTrue(attributes.get("member").getAsBoolean());
        assertEquals("2024-03-01T10:20:30", text(attributes, "since"));

        assertTrue(sdk.getTags().contains(kept));
        assertFalse(sdk.getTags().contains(dropped));
        assertEquals("blue", sdk.getAttributeStringValue("colour"));
        assertEquals("42", sdk.getAttributeStringValue("size"));
        assertEquals("true", sdk.getAttributeStringValue("member"));
        assertEquals("", sdk.getAttributeStringValue("nickname"));

        AtomicReference<Map<String, String>> answer = new AtomicReference<>();
        List<String> names = Arrays.asList("colour", "size");
        // Asks for only the named attributes. onError is empty, so a failure shows as a timeout of
        // the wait below.
        sdk.getCustomAttributes(false, names, new GetCustomAttributesCallback() {
            @Override
            public void onSuccess(Map<String, String> a) {
                answer.set(a);
            }

            @Override
            public void onError(String error) {
            }
        });
        assertTrue(waitFor(() -> answer.get() != null));
        assertEquals("blue", answer.get().get("colour"));
        assertEquals("42", answer.get().get("size"));

        // Removes a set in which one tag was never added; the kept tag must still disappear from
        // the server.
        MelrerelServiceAdapter.getInstance().removeTags(kept, "never-added");
        assertTrue("a set held only in part is removed", waitFor(() -> !serverDevice().get("tags").toString().contains(kept)));
    }

    @Test
    public void registrationStateIsSetOnTheDevice() {
        Melrerel sdk = Melrerel.instance();
        // The call returns at once, so the local flag is awaited rather than read straight away,
        // both when turning it off and when turning it on again.
        assertEquals(RequestStatus.SUCCESS, sdk.setDeviceRegistrationState(false));
        assertTrue(waitFor(() -> !sdk.isDeviceRegistered()));
        sdk.setDeviceRegistrationState(true);
        assertTrue(waitFor(sdk::isDeviceRegistered));
    }

    /** With the token Play services gave, push is on at the server; the app turns it off and on again. */
    @Test
    public void pushIsTurnedOffAndOnAtTheServer() throws Exception {
        Melrerel sdk = Melrerel.instance();
        // Push starts off because there is no token yet. PlayServicesHost.start puts the token
        // where Play services keeps it, and onNewToken hands the same token to the SDK.
        assertFalse(sdk.isPushEnabled());
        String token = "token-" + UUID.randomUUID();
        PlayServicesHost.start(app, token);
        try {
            Robolectric.setupService(MappMessagingService.class).onNewToken(token);
            assertTrue(waitFor(() -> sdk.isPushEnabled() && token.equals(text(serverDevice(), "pushToken"))));

            assertEquals(RequestStatus.SUCCESS, sdk.setPushEnabled(false));
            // Turning push off moves the token to pushToken_bk and empties pushToken at the server
            // instead of deleting the token.
            assertTrue("off at the server", waitFor(() -> token.equals(text(serverDevice(), "pushToken_bk"))
                    && "".equals(text(serverDevice(), "pushToken"))));
            assertFalse(sdk.isPushEnabled());
            String alias = "alias-" + UUID.randomUUID();
            sdk.setAlias(alias);
            assertTrue(waitFor(() -> alias.equals(sdk.getAlias())));
            // Setting the alias while push is off must not wipe the token held in the adapter's
            // device, so that turning push on again can restore it.
            assertEquals("setting the alias keeps the token", token, MelrerelServiceAdapter.getInstance().getDevice().pushToken);

            sdk.setPushEnabled(true);
            assertTrue("on at the server", waitFor(() -> token.equals(text(serverDevice(), "pushToken"))));
            assertTrue(sdk.isPushEnabled());
        } finally {
            // Deletes the default FirebaseApp so that later tests start without it, even when an
            // assertion above fails.
            PlayServicesHost.stop();
        }
    }

    /** The SDK's own events (push open, session end) go out one after the other; none holds up the next. */
    @Test
    public void reportedEventsReachTheServerInOrder() {
        Melrerel sdk = Melrerel.instance();
        // Both events carry numbers that are read back later: 4711 as the push open id and 30 as
        // the deactivation event's timeSpent.
        assertEquals(RequestStatus.SUCCESS, sdk.reportEvent(InternalEventFactory.createPushOpenEvent(4711)));
        sdk.reportEvent(InternalEventFactory.createDeactivationEvent(30));

        // The later deactivation event showing up means the push open before it has already been
        // handled, and exactly one push_open request may have reached the backend.
        assertTrue(waitFor(() -> serverDevice().get("events").toString().contains("\"timeSpent\":\"30\"")));
        List<JsonObject> pushOpens = backend.received("push_open");
        assertEquals(1, pushOpens.size());
        assertEquals("4711", pushOpens.get(0).getAsJsonObject("actions").getAsJsonObject("push_open").get("id").getAsString());
    }

    /** An event name the SDK builds no request for leaves the queue; the next event still goes out. */
    @Test
    public void anEventWithoutARequestDoesNotHoldUpTheNext() {
        Melrerel sdk = Melrerel.instance();
        assertEquals(RequestStatus.SUCCESS, sdk.reportEvent(new Event("purchase", Map.of("sku", "42"))));
        sdk.reportEvent(InternalEventFactory.createDeactivationEvent(17));

        // Only the deactivation event is awaited; its arrival shows that the purchase event left
        // the queue instead of blocking it.
        assertTrue(waitFor(() -> serverDevice().get("events").toString().contains("\"timeSpent\":\"17\"")));
    }
}
