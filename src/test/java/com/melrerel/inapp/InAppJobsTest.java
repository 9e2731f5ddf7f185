/*
 * Drives each SDK job end to end against the inherited backend: a test registers messages with
 * backend, a trigger on Melrerel.instance() fetches them, and the test then finds the resulting
 * dialog or added window, acts on its views or WebViewClient, and reads back the tracking payloads
 * backend received. Each test gets a fresh host activity from the @Before method, and the trigger
 * calls show their UI on it. The SDK's work completes asynchronously, so each check that depends
 * on it is polled through waitFor. The static helpers build message JSON and look up dialogs,
 * windows and tracking records; InAppRulesTest imports several of them.
 */
package com.melrerel.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerel.Melrerel;
import com.melrerel.SdkTest;
import com.melrerel.internal.inapp.InAppUtil;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppInboxCallback;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The in-app, inbox, statistics and DMC device-info jobs, through the started SDK with a host activity in front. */
public class InAppJobsTest extends SdkTest {

    /**
     * The activity each test passes to the trigger calls; its shadow is where started intents are
     * read back.
     */
    private Activity activity;

    @Before
    public void startActivity() {
        // setup() takes the activity through create, start and resume, so it has a decor view when
        // a message arrives; anEventWithoutMessageShowsNothing expects that decor view to be the
        // only window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void nativeModalIsShownAndItsButtonReportsTheClick() {
        // Type 2 with width 80 and height 50, which the asserts below expect as a dialog sized 80%
        // by 50% of the screen; the one button has openInApp false, and the test expects it to
        // start an ACTION_VIEW intent with its link.
        backend.putNativeInAppMessage("cart", nativeMessage(101, 2, 80, 50, 0,
                "{\"title\":\"Go\",\"titleColor\":\"#FFFFFF\",\"backgroundColor\":\"#0066FF\",\"action\":\"landingPage\",\"link\":\"https://example.com/offer\",\"openInApp\":false}"));

        Melrerel.instance().triggerInApp(activity, "cart");

        Dialog dialog = waitForDialog();
        assertEquals("Title 101", ((TextView) dialog.findViewById(R.id.inAppTitle)).getText().toString());
        assertEquals("Content 101", ((TextView) dialog.findViewById(R.id.inAppContent)).getText().toString());
        // The percentage becomes a fraction of the screen size and the cast drops the remainder,
        // so on a 1080-pixel-wide screen 0.8f gives 864.
        assertEquals((int) (0.8f * InAppUtil.getWidth(activity)), dialog.getWindow().getAttributes().width);
        assertEquals((int) (0.5f * InAppUtil.getHeight(activity)), dialog.getWindow().getAttributes().height);
        // The displayed record is reported asynchronously, so it is polled rather than asserted
        // once.
        assertTrue(waitFor(() -> trackingKeys(101).contains("ia_message_displayed")));

        dialog.findViewById(R.id.btn1).performClick();

        // The click must both close the dialog and start an intent, which is read from the
        // activity's shadow.
        assertFalse(dialog.isShowing());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/offer", browser.getDataString());
        assertTrue(waitFor(() -> trackingKeys(101).contains("ia_message_landing_page_external")));
        // tracking() fails the test when no record matches, so this also proves that the
        // landing-page record carries the link under tracking_attributes.
        JsonObject click = tracking(101, "ia_message_landing_page_external");
        assertEquals("https://example.com/offer", click.getAsJsonObject("tracking").getAsJsonObject("tracking_attributes").get("link").getAsString());
    }

    @Test
    public void nativeFullScreenFillsTheScreenAndItsCloseIconDismissesIt() {
        // Type 0 without buttons, so the close icon is the only way out, and the dismissal must
        // carry the reason user_dismissed.
        backend.putNativeInAppMessage("welcome", nativeMessage(102, 0, 60, 60, 0, null));

        Melrerel.instance().triggerInApp(activity, "welcome");

        Dialog dialog = waitForDialog();
        assertEquals("Title 102", ((TextView) dialog.findViewById(R.id.inAppTitle)).getText().toString());
        assertEquals((int) (0.6f * InAppUtil.getWidth(activity)), dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.inAppCloseDialog).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(waitFor(() -> trackingKeys(102).contains("ia_message_dismissal")));
        assertEquals("user_dismissed", tracking(102, "ia_message_dismissal").getAsJsonObject("tracking")
                .getAsJsonObject("tracking_attributes").get("reason").getAsString());
        assertTrue(trackingKeys(102).contains("ia_message_displayed"));
    }

    @Test
    public void nativeBannerIsAddedAtTheTopAndItsButtonRemovesIt() {
        // Type 1 at position 0 is expected not as a dialog but as a window added through the
        // WindowManager, found by window() through its root layout id; its button carries a deep
        // link.
        backend.putNativeInAppMessage("scroll", nativeMessage(103, 1, 100, 20, 0,
                "{\"title\":\"Open\",\"titleColor\":\"#FFFFFF\",\"backgroundColor\":\"#0066FF\",\"action\":\"deepLink\",\"link\":\"shop/scroll\"}"));

        Melrerel.instance().triggerInApp(activity, "scroll");

        assertTrue(waitFor(() -> window(R.id.relativeLeyout) != null));
        View banner = window(R.id.relativeLeyout);
        assertEquals("Title 103", ((TextView) banner.findViewById(R.id.bannerTitle)).getText().toString());
        // Position 0 gives the banner START|TOP gravity in the window's LayoutParams.
        assertEquals(android.view.Gravity.START | android.view.Gravity.TOP, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(waitFor(() -> trackingKeys(103).contains("ia_message_displayed")));

        banner.findViewById(R.id.btn1).performClick();

        // The window is removed asynchronously too, so its absence is polled.
        assertTrue(waitFor(() -> window(R.id.relativeLeyout) == null));
        // The deepLink action starts an intent with the action com.melrerel.VIEW_DEEPLINK, not
        // ACTION_VIEW.
        assertEquals("com.melrerel.VIEW_DEEPLINK", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(waitFor(() -> trackingKeys(103).contains("ia_message_deep_link")));
    }

    @Test
    public void webModalIsShownAndItsDeepLinkReportsTheClick() {
        // Web messages go through putInAppMessage and carry HTML in place of a title and buttons.
        backend.putInAppMessage("basket", webMessage(104, 2, 0));

        Melrerel.instance().triggerInApp(activity, "basket");

        Dialog dialog = waitForDialog();
        WebView webView = dialog.findViewById(R.id.melrerel_default_landing_page_webview);
        // Non-empty load data shows that the HTML was handed to the WebView.
        assertTrue(shadowOf(webView).getLastLoadData().data.length() > 0);
        // The displayed record is awaited only after pageLoaded has run the client's page
        // callbacks.
        pageLoaded(webView);
        assertTrue(waitFor(() -> trackingKeys(104).contains("ia_message_displayed")));

        // A tap on a page link is simulated by calling the WebViewClient directly; the apxAction
        // scheme with host deepLink carries the target URL-encoded in its link parameter.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "apxAction://deepLink?link=shop%2Fbasket");

        assertFalse(dialog.isShowing());
        Intent deepLink = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melrerel.VIEW_DEEPLINK", deepLink.getAction());
        // The encoded shop%2Fbasket arrives decoded as shop/basket, followed by the message id 104
        // and the triggering event basket as extra query parameters.
        assertEquals("apx://deeplink?link=shop/basket&message_id=104&event_trigger=basket", deepLink.getDataString());
        assertTrue(waitFor(() -> trackingKeys(104).contains("ia_message_deep_link")));
    }

    @Test
    public void aDeepLinkHoldingItsOwnQueryReachesTheAppWhole() {
        backend.putInAppMessage("item", webMessage(109, 2, 0));
        Melrerel.instance().triggerInApp(activity, "item");
        Dialog dialog = waitForDialog();
        WebView webView = dialog.findViewById(R.id.melrerel_default_landing_page_webview);
        pageLoaded(webView);

        // Uri.encode escapes the slash, question mark, ampersand and equals signs, so the whole
        // target sits in one link parameter; left unescaped, id and colour would become parameters
        // of their own.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "apxAction://deepLink?link=" + Uri.encode("shop/item?id=7&colour=red"));

        Uri deepLink = shadowOf(activity).getNextStartedActivity().getData();
        // getQueryParameter decodes the value, so it equals the text given to Uri.encode, and
        // message_id is still added beside it.
        assertEquals("shop/item?id=7&colour=red", deepLink.getQueryParameter("link"));
        assertEquals("109", deepLink.getQueryParameter("message_id"));
    }

    @Test
    public void webBannerIsAddedAtTheBottomAndItsDismissLinkRemovesIt() {
        // Type 1 at position 1 as a web banner, expected at BOTTOM|LEFT; window() returns the root
        // holding the WebView id, and the WebView itself is then looked up inside that root.
        backend.putInAppMessage("search", webMessage(105, 1, 1));

        Melrerel.instance().triggerInApp(activity, "search");

        assertTrue(waitFor(() -> window(R.id.banner_melrerel_default_landing_page_webview) != null));
        View banner = window(R.id.banner_melrerel_default_landing_page_webview);
        WebView webView = banner.findViewById(R.id.banner_melrerel_default_landing_page_webview);
        assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.LEFT, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
        pageLoaded(webView);
        assertTrue(waitFor(() -> trackingKeys(105).contains("ia_message_displayed")));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "apxAction://dismiss");

        assertTrue(waitFor(() -> window(R.id.banner_melrerel_default_landing_page_webview) == null));
        assertTrue(waitFor(() -> trackingKeys(105).contains("ia_message_dismissal")));
    }

    @Test
    public void anEventWithoutMessageShowsNothing() {
        // Counting the nativeinapp requests first lets the test pick out its own request by index,
        // whatever earlier setup sent.
        int asked = backend.received("nativeinapp").size();

        Melrerel.instance().triggerInApp(activity, "nothing-here");

        assertTrue(waitFor(() -> backend.received("nativeinapp").size() > asked));
        // Idling the main looper runs anything the response posted, so the absence checks below
        // cannot pass just because the UI was not built yet.
        ShadowLooper.idleMainLooper();
        assertEquals("nothing-here", backend.received("nativeinapp").get(asked).get("event_key").getAsString());
        assertNull(ShadowDialog.getLatestDialog());
        // Any added banner would show up as a second window root beside the activity's decor view.
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().stream().allMatch(v -> v == activity.getWindow().getDecorView()));
    }

    @Test
    public void dmcCallInAppShowsTheHtmlMessageInItsDialog() {
        // A type 0 web message, asked for through the DMC trigger, which the last assert expects
        // on the inapp endpoint rather than nativeinapp.
        backend.putInAppMessage("legacy", webMessage(106, 0, 0));

        Melrerel.instance().triggerDMCCallInApp(activity, "legacy");

        Dialog dialog = waitForDialog();
        WebView webView = dialog.findViewById(R.id.melrerel_default_landing_page_webview);
        // The dialog is expected to load the HTML as Base64 without padding, so the expected value
        // is encoded the same way.
        assertEquals(android.util.Base64.encodeToString("<html><body>Message 106</body></html>".getBytes(), android.util.Base64.NO_PADDING),
                shadowOf(webView).getLastLoadData().data);
        // The full screen width, with no percentage applied, unlike the native cases.
        assertEquals(InAppUtil.getWidth(activity), dialog.getWindow().getAttributes().width);
        assertEquals("legacy", backend.received("inapp").get(backend.received("inapp").size() - 1).get("event_key").getAsString());
    }

    @Test
    public void inboxCallbackGetsAllMessagesOrTheOneAskedFor() {
        // Two inbox messages with distinct template ids; the callback below keeps the list answer
        // and the single-message answer apart.
        backend.putInboxMessage("{\"template_id\":201,\"content\":\"<p>a</p>\",\"subject\":\"First\",\"summary\":\"s1\",\"sent_ts\":1700000000000}");
        backend.putInboxMessage("{\"template_id\":202,\"content\":\"<p>b</p>\",\"subject\":\"Second\",\"summary\":\"s2\",\"sent_ts\":1700000001000}");
        // AtomicReferences let the anonymous callback store results that the waitFor lambdas read
        // back.
        AtomicReference<List<APXInboxMessage>> all = new AtomicReference<>();
        AtomicReference<APXInboxMessage> one = new AtomicReference<>();
        new InAppInboxCallback().addInAppInboxMessagesReceivedCallback(new InAppInboxCallback.onInAppInboxMessagesReceived() {
            @Override
            public void onInAppInboxMessages(List<APXInboxMessage> messages) {
                all.set(messages);
            }

            @Override
            public void onInAppInboxMessage(APXInboxMessage message) {
                one.set(message);
            }
        });

        Melrerel.instance().fetchInboxMessages(app);
        assertTrue(waitFor(() -> all.get() != null));
        List<Integer> ids = new ArrayList<>();
        all.get().forEach(m -> ids.add(m.getTemplateId()));
        // On failure the message shows the ids received; order is not asserted, only that both are
        // present.
        assertTrue(ids.toString(), ids.contains(201) && ids.contains(202));

        // Fetching one message by template id must answer through onInAppInboxMessage, not the
        // list callback.
        Melrerel.instance().fetchInboxMessage(app, 202);
        assertTrue(waitFor(() -> one.get() != null));
        assertEquals("Second", one.get().getSubject());
        assertEquals("<p>b</p>", one.get().getContent());
    }

    @Test
    public void statisticsReachTheServerWithWhatTheyWereGiven() {
        // The three nulls leave time in message, reason and link unset; only the event id and user
        // id are checked.
        Melrerel.instance().triggerStatistcs(app, UiUtils.getInAppStatisticsRequestObject(301, "ev-301", "ia_message_displayed", null, null, null));

        assertTrue(waitFor(() -> !trackingKeys(301).isEmpty()));
        JsonObject sent = tracking(301, "ia_message_displayed");
        assertEquals("ev-301", sent.getAsJsonObject("message_context").get("original_event_id").getAsString());
        // user_id must equal the dmcUserId that backend holds for this device, looked up by the
        // SDK's device id.
        JsonObject device = backend.device(Melrerel.instance().getDeviceInfo().id);
        assertEquals(device.get("dmcUserId").getAsString(), sent.get("user_id").getAsString());
    }

    @Test
    public void deviceInfoDmcIsStoredAsTheServerAnswers() {
        String key = Melrerel.instance().getDeviceInfo().id;
        backend.putDeviceAttributes(key, "{\"pushToken\":\"token-dmc\",\"pushToken_bk\":\"token-bk\"}");

        Melrerel.instance().getDeviceInfoDMC();

        // The stored map changes only after the asynchronous request, so pushToken is polled; once
        // it reads token-dmc, the map is read once for the remaining checks.
        assertTrue(waitFor(() -> "token-dmc".equals(SharedPreferenceUtil.getInstance(app).getDMCDeviceInfoMapfromSP().get("pushToken"))));
        Map<String, String> stored = SharedPreferenceUtil.getInstance(app).getDMCDeviceInfoMapfromSP();
        JsonObject device = backend.device(key);
        assertEquals("token-bk", stored.get("pushToken_bk"));
        // UDIDHashed and dmcUserId are not in the attributes put above, so the stored values must
        // match the device record backend already held.
        assertEquals(device.get("UDIDHashed").getAsString(), stored.get("UDIDHashed"));
        assertEquals(device.get("dmcUserId").getAsString(), stored.get("dmcUserId"));
    }

    // --- helpers

    static String nativeMessage(int templateId, int type, int width, int height, int position, String button) {
        // Native JSON uses camelCase keys; type, width, height and position go in unquoted, and
        // width and height are the percentages the dialog tests check. button is one JSON object,
        // or null for an empty buttons array, and display and delay seconds are zero. For example,
        // nativeMessage(102, 0, 60, 60, 0, null) gives the title "Title 102" and "buttons":[].
        return "{\"templateId\":" + templateId + ",\"type\":" + type + ",\"title\":\"Title " + templateId + "\",\"titleColor\":\"#000000\","
                + "\"content\":\"Content " + templateId + "\",\"contentColor\":\"#333333\",\"imageURL\":\"" + backend.baseUrl() + "/image.png\","
                + "\"templateBackgroundColor\":\"#FFFFFF\",\"contentTemplateId\":\"default\","
                + "\"behaviour\":{\"displaySeconds\":0,\"delaySeconds\":0},"
                + "\"location\":{\"width\":" + width + ",\"height\":" + height + ",\"position\":" + position + "},"
                + "\"buttons\":[" + (button == null ? "" : button) + "]}";
    }

    /**
     * The web form uses snake_case keys and a fixed width 100 and height 20; only type and
     * position vary, and the body text Message plus the id lets tests recognise the content.
     */
    static String webMessage(int templateId, int type, int position) {
        return "{\"template_id\":" + templateId + ",\"type\":" + type + ",\"content\":\"<html><body>Message " + templateId + "</body></html>\","
                + "\"behaviour\":{\"display_seconds\":0,\"delay_seconds\":0},"
                + "\"location\":{\"width\":100,\"height\":20,\"position\":" + position + "}}";
    }

    static Dialog waitForDialog() {
        // Polls until the latest dialog exists and is showing; the message labels the failure if
        // it never does.
        assertTrue("dialog shown", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each dialog these tests wait for, native or web, is expected to be an AlertDialog.
        assertTrue(dialog instanceof AlertDialog);
        return dialog;
    }

    /** What the WebView does once the content it was given has loaded. */
    static void pageLoaded(WebView webView) {
        // The client gets a data URL built from the last loaded Base64 content.
        String url = "data:text/html;base64," + shadowOf(webView).getLastLoadData().data;
        // Page started is reported before page finished.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** The root of an added window holding a view with this id, or null. */
    static View window(int id) {
        // WindowManagerGlobal lists every added window root, the activity's decor view included;
        // the first root whose subtree holds the id is returned.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(id) != null) return root;
        }
        return null;
    }

    static List<String> trackingKeys(int templateId) {
        List<String> keys = new ArrayList<>();
        // Each payload backend received under tracking is matched on message_context.template_id;
        // keys come back in arrival order, and the list is empty when none match.
        for (JsonObject o : backend.received("tracking")) {
            if (o.getAsJsonObject("message_context").get("template_id").getAsInt() == templateId) {
                keys.add(o.getAsJsonObject("tracking").get("tracking_key").getAsString());
            }
        }
        return keys;
    }

    static JsonObject tracking(int templateId, String key) {
        for (JsonObject o : backend.received("tracking")) {
            if (o.getAsJsonObject("message_context").get("template_id").getAsInt() == templateId
                    && o.getAsJsonObject("tracking").get("tracking_key").getAsString().equals(key)) {
                return o;
            }
        }
        // assertNotNull on null always fails, so a missing record ends the test with this message
        // and the return below is never reached.
        assertNotNull("tracking " + key + " for " + templateId, null);
        return null;
    }
}
