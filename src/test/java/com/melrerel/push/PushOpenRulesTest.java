/*
 * Receives pushes with each of the open-target keys and reads the saved intent behind the
 * notification's content or button PendingIntent. In the later tests it fires that intent to see
 * which activity starts and which events reach the backend and the app. addActivity registers a
 * matching activity for the inbox and store tests; the deep-link test registers none, so the
 * launcher activity is expected there.
 */
package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.melrerel.MelrerelOptions;
import com.melrerel.example.ExampleManifest;

import org.junit.Test;

/**
 * A notification tap's intent is resolved to the open action the push asked for.
 */
public class PushOpenRulesTest extends PushSdkTest {

    static final int BUTTON2 = 3;
    /**
     * Codes expected in the backend's push event: BUTTON2 as event_type for the second button, and
     * DISMISS and OPEN_STORE as click_action_type.
     */
    static final int DISMISS = 1, OPEN_STORE = 4;

    @Override
    protected MelrerelOptions options() {
        return withCategories(super.options());
    }

    private Intent tapIntent(int id) {
        return shadowOf(awaitNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void tapIntentCarriesTheTargetOfThePush() {
        receive("p", "4801", "alert", "a", "apx_aid", "com.shop");
        receive("p", "4802", "alert", "a", "apx_inbox", "17");
        receive("p", "4803", "alert", "a", "apx_url_internal", "shop.example/page");
        receive("p", "4804", "alert", "a", "apx_url", "shop.example/sale");
        receive("p", "4805", "alert", "a", "apx_dpl", "shop/offer");
        receive("p", "4806", "alert", "a");

        assertEquals("market://details?id=com.shop", tapIntent(4801).getStringExtra("push_open_playstore"));
        assertEquals("17", tapIntent(4802).getStringExtra("push_open_inbox_activity"));
        assertEquals("http://shop.example/page", tapIntent(4803).getStringExtra("push_open_landing_page_activity"));
        assertEquals("http://shop.example/sale", tapIntent(4804).getStringExtra("push_open_browser"));
        assertEquals("shop/offer", tapIntent(4805).getStringExtra("push_open_deeplink"));
        // A push without a target carries no open extra and no push_destroy, but it still carries
        // the PushData with its id.
        Intent plain = tapIntent(4806);
        for (String target : new String[]{"push_open_playstore", "push_open_inbox_activity", "push_open_landing_page_activity",
                "push_open_browser", "push_open_deeplink", "push_destroy"}) {
            assertFalse(target, plain.hasExtra(target));
        }
        assertEquals(4806, ((PushData) plain.getParcelableExtra("push_message_data")).id);
    }

    @Test
    public void inboxTapOpensTheAppInbox() throws Exception {
        // An activity that answers VIEW_INBOX with the apx data scheme is what the inbox tap
        // resolves to.
        IntentFilter inbox = new IntentFilter("com.melrerel.VIEW_INBOX");
        inbox.addCategory(Intent.CATEGORY_DEFAULT);
        inbox.addDataScheme("apx");
        addActivity("com.melrerel.example.InboxActivity", inbox);
        receive("p", "4807", "alert", "New message", "apx_inbox", "17");

        fire(awaitNotification(4807).contentIntent);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melrerel.VIEW_INBOX", opened.getAction());
        assertEquals("apx://inbox?message_id=17", opened.getDataString());
    }

    @Test
    public void storeTapOpensTheStore() throws Exception {
        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addCategory(Intent.CATEGORY_DEFAULT);
        store.addDataScheme("market");
        addActivity("com.example.Store", store);
        receive("p", "4808", "alert", "Update", "apx_aid", "com.shop");

        fire(awaitNotification(4808).contentIntent);

        assertEquals("market://details?id=com.shop", shadowOf(app).getNextStartedActivity().getDataString());
        // Exactly one click event must reach the backend, with OPEN_STORE as its action type.
        assertTrue(waitFor(() -> pushEvents(4808).size() == 1));
        assertEquals(OPEN_STORE, pushEvents(4808).get(0).get("click_action_type").getAsInt());
    }

    @Test
    public void targetNoAppHandlesOpensTheApp() throws Exception {
        // Nothing here handles the deep link, so the tap must start the launcher from
        // ExampleManifest instead.
        ComponentName launcher = ExampleManifest.launcher(app);
        receive("p", "4809", "alert", "Offer", "apx_dpl", "shop/offer");

        fire(awaitNotification(4809).contentIntent);

        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(waitFor(() -> pushOpens(4809) == 1 && !pushEvents(4809).isEmpty()));
        // settle lets any late duplicate arrive before the count is checked to be exactly one.
        settle();
        assertEquals("one click reported", 1, pushEvents(4809).size());
    }

    @Test
    public void destructiveButtonDismissesWithoutOpening() throws Exception {
        awaitCategories();
        ExampleManifest.launcher(app);
        receive("p", "4810", "alert", "Like it?", "category", "yesno", "buttons", BUTTONS);

        // Button 2 is No, which the yesno category marks as destructive.
        fire(awaitNotification(4810).actions[1].actionIntent);

        assertTrue(waitFor(() -> pushEvents(4810).size() == 1));
        settle();
        assertEquals(1, pushEvents(4810).size());
        assertEquals(BUTTON2, pushEvents(4810).get(0).get("event_type").getAsInt());
        assertEquals(DISMISS, pushEvents(4810).get(0).get("click_action_type").getAsInt());
        assertEquals("nothing opened", 0, pushOpens(4810));
        // Dismissing must start no activity and must remove the notification. The app hears of the
        // button with its title and number, but gets no open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull("notification gone", notifications().getNotification(4810));
        assertTrue(appEvents(4810).contains("button 4810 No 2"));
        assertFalse(appEvents(4810).contains("opened 4810"));
    }
}
