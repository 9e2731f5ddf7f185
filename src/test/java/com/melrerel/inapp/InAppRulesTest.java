/*
 * Checks the rules behind the in-app, inbox and statistics jobs: how messages from one response
 * are shown in turn under one event id, what happens to the rest of a queue after a click-through,
 * or when a message cannot be shown or another is already open, and how delay and display time
 * play out on the main looper clock. Then it checks what an inbox message carries, how read status
 * comes back, and how statistics carry their attributes and the device's push state. It reuses
 * nativeMessage, tracking and trackingKeys from InAppJobsTest and adds a timed web builder and a
 * dialog wait filtered by content.
 */
package com.melrerel.inapp;

import static com.melrerel.inapp.InAppJobsTest.nativeMessage;
import static com.melrerel.inapp.InAppJobsTest.tracking;
import static com.melrerel.inapp.InAppJobsTest.trackingKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerel.Melrerel;
import com.melrerel.SdkTest;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppInboxCallback;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the in-app, inbox and statistics jobs rest on, through the started SDK and the backend stand-in. */
public class InAppRulesTest extends SdkTest {

    private Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // --- a server response becomes the in-app messages queued for display

    @Test
    public void theMessagesOfOneResponseAreShownInTurnUnderTheResponseEventId() {
        // Three messages for one event, two native and one web, expected back in the order put,
        // each shown only once the one before it is closed.
        backend.putNativeInAppMessage("queue", nativeMessage(121, 2, 80, 50, 0, null));
        backend.putNativeInAppMessage("queue", nativeMessage(122, 0, 100, 100, 0, null));
        backend.putInAppMessage("queue", web(123, 2, 0, 0));

        Melrerel.instance().triggerInApp(activity, "queue");

        // The predicate ties each wait to one message, so showing them out of order makes a wait
        // time out.
        Dialog first = waitForDialog(d -> "Title 121".equals(title(d)));
        first.findViewById(R.id.inAppCloseDialog).performClick();
        Dialog second = waitForDialog(d -> "Title 122".equals(title(d)));
        second.findViewById(R.id.inAppCloseDialog).performClick();
        Dialog third = waitForDialog(d -> webContent(d).contains("Message 123"));
        // The web dialog closes through its own close icon, not inAppCloseDialog.
        third.findViewById(R.id.melrerel_default_landing_page_close_icon).performClick();

        assertFalse(third.isShowing());
        assertTrue(waitFor(() -> trackingKeys(123).contains("ia_message_dismissal")));
        // All three records, displayed and dismissal alike, must share one event id, made of
        // digits only.
        String eventId = eventId(tracking(121, "ia_message_displayed"));
        assertEquals(eventId, eventId(tracking(122, "ia_message_displayed")));
        assertEquals(eventId, eventId(tracking(123, "ia_message_dismissal")));
        assertTrue(eventId.matches("\\d+"));
    }

    @Test
    public void aClickThroughReportsTheRestOfTheQueueAsNotDisplayedAndFreesTheQueue() {
        // The first message's button opens the app store with a package name; 132 and the web 134
        // wait behind it, and 133 belongs to a separate event used at the end.
        backend.putNativeInAppMessage("sale", nativeMessage(131, 2, 80, 50, 0,
                "{\"title\":\"Shop\",\"titleColor\":\"#FFFFFF\",\"backgroundColor\":\"#0066FF\",\"action\":\"appStore\",\"link\":\"com.example.shop\"}"));
        backend.putNativeInAppMessage("sale", nativeMessage(132, 2, 80, 50, 0, null));
        backend.putInAppMessage("sale", web(134, 2, 0, 0));
        backend.putNativeInAppMessage("later", nativeMessage(133, 2, 80, 50, 0, null));

        Melrerel.instance().triggerInApp(activity, "sale");
        Dialog first = waitForDialog(d -> "Title 131".equals(title(d)));
        first.findViewById(R.id.btn1).performClick();

        assertTrue(waitFor(() -> trackingKeys(132).contains("ia_message_not_displayed")));
        assertEquals("session_interrupted_error", reason(tracking(132, "ia_message_not_displayed")));
        // The package name becomes a market details URI with the id query.
        assertEquals("market://details?id=com.example.shop", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(trackingKeys(131).contains("ia_message_app_store"));
        // 132 must never be displayed; instead it and 134 are each reported not displayed with
        // session_interrupted_error.
        assertFalse(trackingKeys(132).contains("ia_message_displayed"));
        assertTrue(waitFor(() -> trackingKeys(134).contains("ia_message_not_displayed")));
        assertEquals("session_interrupted_error", reason(tracking(134, "ia_message_not_displayed")));

        // A message for a new event showing now proves the click-through left no queue behind to
        // block it.
        Melrerel.instance().triggerInApp(activity, "later");
        waitForDialog(d -> "Title 133".equals(title(d))).findViewById(R.id.inAppCloseDialog).performClick();
    }

    @Test
    public void aMessageThatCannotBeShownGivesWayToTheNextOne() {
        // a type that no view has, banners that fail to show for want of content, a position that no banner has
        String bannerWithoutContent = "{\"template_id\":%d,\"type\":1,\"behaviour\":{\"display_seconds\":0,\"delay_seconds\":0},"
                + "\"location\":{\"width\":80,\"height\":20,\"position\":%d}}";
        backend.putInAppMessage("dmc-odd", web(161, 9, 0, 0));
        // String.format fills in template id and position, here 162 at position 0.
        backend.putInAppMessage("dmc-odd", String.format(bannerWithoutContent, 162, 0));
        backend.putInAppMessage("dmc-odd", String.format(bannerWithoutContent, 163, 1));
        backend.putInAppMessage("dmc-odd", String.format(bannerWithoutContent, 164, 5));
        backend.putInAppMessage("dmc-odd", web(165, 2, 0, 0));
        backend.putNativeInAppMessage("odd", nativeMessage(166, 9, 80, 50, 0, null));
        backend.putInAppMessage("odd", web(167, 9, 0, 0));
        backend.putInAppMessage("odd", String.format(bannerWithoutContent, 168, 0));
        backend.putInAppMessage("odd", web(169, 2, 0, 0));

        Melrerel.instance().triggerDMCCallInApp(activity, "dmc-odd");
        // Only 165 in the DMC response and 169 in the other can be shown, and the waits reach them
        // only if each message before fails over to the next one.
        waitForDialog(d -> webContent(d).contains("Message 165")).findViewById(R.id.melrerel_default_landing_page_close_icon).performClick();
        Melrerel.instance().triggerInApp(activity, "odd");
        waitForDialog(d -> webContent(d).contains("Message 169")).findViewById(R.id.melrerel_default_landing_page_close_icon).performClick();
    }

    @Test
    public void aResponseWhileAMessageIsShownIsReportedNotDisplayed() {
        backend.putNativeInAppMessage("open", nativeMessage(141, 2, 80, 50, 0, null));
        backend.putNativeInAppMessage("busy", nativeMessage(142, 2, 80, 50, 0, null));
        Melrerel.instance().triggerInApp(activity, "open");
        // 141 stays open while the response for busy arrives.
        Dialog shown = waitForDialog(d -> "Title 141".equals(title(d)));

        Melrerel.instance().triggerInApp(activity, "busy");

        assertTrue(waitFor(() -> trackingKeys(142).contains("ia_message_not_displayed")));
        // The second message is not queued behind the open one but reported with reason
        // other_message_displaying, and the latest dialog is still the first.
        assertEquals("other_message_displaying", reason(tracking(142, "ia_message_not_displayed")));
        assertEquals(shown, ShadowDialog.getLatestDialog());
        shown.findViewById(R.id.inAppCloseDialog).performClick();
    }

    @Test
    public void aMessageWaitsItsDelayAndIsDismissedAfterItsDisplayTime() {
        // web(151, 2, 1, 2) asks for 1 second of display after a 2 second delay.
        backend.putInAppMessage("timed", web(151, 2, 1, 2));
        assertTrue(millisUntilShown("timed") >= 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // When its display time runs out, the dialog closes by itself with reason
        // timeout_expiration.
        assertTrue(waitFor(() -> !dialog.isShowing() && trackingKeys(151).contains("ia_message_dismissal")));
        assertEquals("timeout_expiration", reason(tracking(151, "ia_message_dismissal")));
    }

    @Test
    public void aMessageShownUntilClosedStillWaitsItsDelay() {
        // Display 0 keeps the message up until it is closed, but the 2 second delay still applies.
        backend.putInAppMessage("untimed", web(152, 2, 0, 2));
        assertTrue(millisUntilShown("untimed") >= 2000);
    }

    private long millisUntilShown(String event) {
        // Counting requests first lets the wait below see this trigger's request rather than an
        // earlier one.
        int asked = backend.received("nativeinapp").size();
        Melrerel.instance().triggerInApp(activity, event);
        assertTrue(waitFor(() -> backend.received("nativeinapp").size() > asked));
        // Time is measured from when the request reached backend.
        long asking = SystemClock.uptimeMillis();

        // time on the main looper passes only as the test lets it
        assertTrue(waitFor(() -> {
            // Each poll advances the main looper 50 ms, so a 2 second delay takes about 40 polls
            // and the result is the delay rounded up to the step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }));
        // The difference is the time idled, for example 41 polls give 2050.
        return SystemClock.uptimeMillis() - asking;
    }

    // --- an inbox response becomes the messages handed to the inbox callback

    @Test
    public void anInboxMessageCarriesWhatTheServerHolds() {
        // Expiry is set one day (86400000 ms) after now.
        long sent = 1700000000000L, expires = System.currentTimeMillis() + 86400000L;
        backend.putInboxMessage("{\"template_id\":211,\"content\":\"<p>c</p>\",\"subject\":\"Sub\",\"summary\":\"Sum\","
                + "\"icon_url\":\"https://example.com/i.png\",\"sent_ts\":" + sent + ",\"expire_ts\":" + expires + ","
                + "\"native\":true,\"extras\":[{\"name\":\"color\",\"value\":\"red\"}]}");
        // Created before the fetch so its registration is in place when the answer arrives.
        Inbox inbox = new Inbox();

        Melrerel.instance().fetchInboxMessage(app, 211);

        assertTrue(waitFor(() -> inbox.one.get() != null));
        APXInboxMessage m = inbox.one.get();
        assertEquals("Sub", m.getSubject());
        assertEquals("Sum", m.getSummary());
        assertEquals("https://example.com/i.png", m.getIconUrl());
        assertEquals(sent, m.getSentDate().getTime());
        assertEquals(expires, m.getExpirationDate().getTime());
        // The JSON has no status field, yet the message must come back UNREAD; extras come through
        // as name and value pairs.
        assertEquals("UNREAD", m.getStatus());
        assertTrue(m.isNativeInApp());
        assertEquals("color", m.getExtras().get(0).getName());
        assertEquals("red", m.getExtras().get(0).getValue());
        assertTrue(m.getEventId().matches("\\d+"));
    }

    @Test
    public void anInboxMessageNotHeldIsHandedAsNull() {
        Inbox inbox = new Inbox();

        Melrerel.instance().fetchInboxMessage(app, 9999);

        // The answer here is null, so oneCalled is what tells it apart from no answer yet.
        assertTrue(waitFor(inbox.oneCalled::get));
        assertNull(inbox.one.get());
    }

    @Test
    public void aMessageMarkedReadComesBackRead() {
        backend.putInboxMessage("{\"template_id\":221,\"content\":\"<p>r</p>\",\"subject\":\"Read me\"}");
        Inbox inbox = new Inbox();
        Melrerel.instance().fetchInboxMessage(app, 221);
        assertTrue(waitFor(() -> inbox.one.get() != null));

        // markAsRead must report inbox_message_read; once that record has arrived, a fresh fetch
        // must return the status READ.
        inbox.one.get().markAsRead(app);

        assertTrue(waitFor(() -> trackingKeys(221).contains("inbox_message_read")));
        // Cleared so that the wait below sees the second answer, not the first.
        inbox.one.set(null);
        Melrerel.instance().fetchInboxMessage(app, 221);
        assertTrue(waitFor(() -> inbox.one.get() != null));
        assertEquals("READ", inbox.one.get().getStatus());
    }

    // --- a statistics request carries what it was given

    @Test
    public void statisticsCarryTheirAttributesAndTheDeviceState() {
        String key = Melrerel.instance().getDeviceInfo().id;
        // Read before the attributes are put; its UDIDHashed and dmcUserId are compared against
        // the statistics below.
        JsonObject device = backend.device(key);
        backend.putDeviceAttributes(key, "{\"pushToken\":\"token-on\",\"pushToken_bk\":\"bk\"}");
        // The refresh completes before the statistics are sent, so they go out with token-on in
        // place.
        refreshDeviceInfoDmc("token-on");

        Melrerel.instance().triggerStatistcs(app, UiUtils.getInAppStatisticsRequestObject(311, "ev-311", "ia_message_dismissal", 1500L, "user_dismissed", "https://example.com/x"));

        assertTrue(waitFor(() -> trackingKeys(311).contains("ia_message_dismissal")));
        JsonObject sent = tracking(311, "ia_message_dismissal");
        assertEquals("ev-311", eventId(sent));
        JsonObject attributes = sent.getAsJsonObject("tracking").getAsJsonObject("tracking_attributes");
        // Time in message, reason and link from the request object must reach tracking_attributes
        // unchanged.
        assertEquals(1500L, attributes.get("time_in_message").getAsLong());
        assertEquals("user_dismissed", attributes.get("reason").getAsString());
        assertEquals("https://example.com/x", attributes.get("link").getAsString());
        // device_id must be the device's UDIDHashed and user_id its dmcUserId, the latter compared
        // as numbers.
        assertEquals(device.get("UDIDHashed").getAsString(), sent.get("device_id").getAsString());
        assertEquals(device.get("dmcUserId").getAsLong(), sent.get("user_id").getAsLong());
        // With a non-empty token stored, push_enabled is sent as the string true.
        assertEquals("true", sent.get("push_enabled").getAsString());

        // After the token is emptied and refreshed, the next statistics must send push_enabled
        // false.
        backend.putDeviceAttributes(key, "{\"pushToken\":\"\"}");
        refreshDeviceInfoDmc("");
        Melrerel.instance().triggerStatistcs(app, UiUtils.getInAppStatisticsRequestObject(312, "ev-312", "ia_message_displayed", null, null, null));

        assertTrue(waitFor(() -> trackingKeys(312).contains("ia_message_displayed")));
        assertEquals("false", tracking(312, "ia_message_displayed").get("push_enabled").getAsString());
    }

    // --- helpers

    private void refreshDeviceInfoDmc(String pushToken) {
        Melrerel.instance().getDeviceInfoDMC();
        // Waits until the stored pushToken equals the given one, so the refresh has completed
        // before the caller goes on.
        assertTrue(waitFor(() -> pushToken.equals(SharedPreferenceUtil.getInstance(app).getDMCDeviceInfoMapfromSP().get("pushToken"))));
    }

    /** Registers itself as the app's inbox callback and keeps what it is handed. */
    private static final class Inbox implements InAppInboxCallback.onInAppInboxMessagesReceived {
        final AtomicReference<List<APXInboxMessage>> all = new AtomicReference<>();
        final AtomicReference<APXInboxMessage> one = new AtomicReference<>();
        /**
         * Set on every single-message answer, a null one included.
         */
        final AtomicBoolean oneCalled = new AtomicBoolean();

        /**
         * The constructor registers this instance, so creating an Inbox before fetching is enough
         * to observe the answers.
         */
        Inbox() {
            new InAppInboxCallback().addInAppInboxMessagesReceivedCallback(this);
        }

        @Override
        public void onInAppInboxMessages(List<APXInboxMessage> messages) {
            all.set(messages);
        }

        @Override
        public void onInAppInboxMessage(APXInboxMessage message) {
            one.set(message);
            oneCalled.set(true);
        }
    }

    /**
     * A web message fixed at 80 by 40 and position 0; display and delay seconds set its timing.
     */
    private static String web(int templateId, int type, int displaySeconds, int delaySeconds) {
        return "{\"template_id\":" + templateId + ",\"type\":" + type + ",\"content\":\"<html><body>Message " + templateId + "</body></html>\","
                + "\"behaviour\":{\"display_seconds\":" + displaySeconds + ",\"delay_seconds\":" + delaySeconds + "},"
                + "\"location\":{\"width\":80,\"height\":40,\"position\":0}}";
    }

    /**
     * Unlike InAppJobsTest's version, it also requires the predicate to match and does not check
     * for an AlertDialog; it only ever looks at the latest dialog.
     */
    private static Dialog waitForDialog(java.util.function.Predicate<Dialog> which) {
        assertTrue("dialog shown", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && which.test(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        TextView title = dialog.findViewById(R.id.inAppTitle);
        // Null for a dialog without a native title, such as a web dialog, so the predicates
        // compare rather than throw.
        return title == null ? null : title.getText().toString();
    }

    private static String webContent(Dialog dialog) {
        WebView webView = dialog.findViewById(R.id.melrerel_default_landing_page_webview);
        // An empty string for a dialog without the WebView; otherwise the Base64 load data is
        // decoded back to HTML for the contains checks.
        return webView == null ? "" : new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT));
    }

    private static String eventId(JsonObject statistics) {
        return statistics.getAsJsonObject("message_context").get("original_event_id").getAsString();
    }

    private static String reason(JsonObject statistics) {
        return statistics.getAsJsonObject("tracking").getAsJsonObject("tracking_attributes").get("reason").getAsString();
    }
}
