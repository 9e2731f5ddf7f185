/*
 * Engages the SDK with different MelrerelOptions for each test. options() reads the running test's
 * name through the TestName rule and sets either a custom notification creator or a notification
 * mode, so a renamed test method falls to the default branch and runs with plain options. Each
 * test then receives a push and checks what awaitNotification or the notification manager holds.
 * Where the app must count as being in the foreground, an activity is set up first.
 */
package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;

/**
 * The options the app engages with decide how a push is shown (the app's
 * own notification creators) and when (the notification mode).
 */
public class NotificationOptionsTest extends PushSdkTest {

    @Rule
    public TestName test = new TestName();

    /** A creator as an app writes one. */
    static class AppCreator implements NotificationCreator {
        private final android.content.Context context;

        AppCreator(android.content.Context context) {
            this.context = context;
        }

        @Override
        public void createAssignNotification(PushData pushData, NotificationCallback callback) {
        }

        @Override
        public Notification createNotification(PushData pushData) {
            return new NotificationCompat.Builder(context, "app_channel")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("App: " + pushData.title)
                    .setContentText(pushData.alert)
                    .build();
        }
    }

    @Override
    protected MelrerelOptions options() {
        MelrerelOptions options = super.options();
        switch (test.getMethodName()) {
            case "appNotificationCreatorBuildsThePush":
                options.customNotificationCreator = new AppCreator(app);
                break;
            case "customXmlLayoutCreatorFillsTheAppLayout":
                // Maps the title, text, time and icon views of an SDK layout; the test then checks
                // that the title and text were filled in.
                options.customNotificationCreator = new CustomXmlLayoutNotificationCreator.Builder(app)
                        .setLayoutResource(R.layout.dialog_full_screen_2)
                        .setTitleResourceId(R.id.inAppTitle)
                        .setTextResourceId(R.id.inAppContent)
                        .setTimeResourceId(R.id.btn1)
                        .setIconResourceId(R.id.inAppImage)
                        .build();
                break;
            case "backgroundOnlyModeShowsNothingInTheForeground":
                options.notificationMode = NotificationMode.BACKGROUND_ONLY;
                break;
            case "backgroundAndForegroundModeShowsInTheForeground":
                options.notificationMode = NotificationMode.BACKGROUND_AND_FOREGROUND;
                break;
            default:
        }
        return options;
    }

    @Test
    public void appNotificationCreatorBuildsThePush() {
        receive("p", "4201", "push_title", "Deal", "alert", "Half price");

        Notification n = awaitNotification(4201);
        assertNotNull("notification shown", n);
        assertEquals("App: Deal", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // AppCreator sets no content intent, so a non-null one here must have been added by the
        // SDK after creation.
        assertNotNull("the SDK adds the tap", n.contentIntent);
    }

    @Test
    public void customXmlLayoutCreatorFillsTheAppLayout() {
        receive("p", "4202", "push_title", "Deal", "alert", "Half price");

        Notification n = awaitNotification(4202);
        assertNotNull("notification shown", n);
        assertNotNull("the app's layout", n.contentView);
        assertEquals(R.layout.dialog_full_screen_2, n.contentView.getLayoutId());
        // Inflates the RemoteViews into a throwaway parent so that the texts set into it can be
        // read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Deal", ((TextView) view.findViewById(R.id.inAppTitle)).getText().toString());
        assertEquals("Half price", ((TextView) view.findViewById(R.id.inAppContent)).getText().toString());
    }

    @Test
    public void backgroundOnlyModeShowsNothingInTheForeground() {
        // A started activity makes the app count as being in the foreground while the push is
        // received.
        Robolectric.buildActivity(Activity.class).setup();
        receive("p", "4203", "alert", "Hi");

        // The app has been told of the push, and settle lets any posting finish, so a null
        // notification means it was held back rather than just late.
        assertTrue(waitFor(() -> appEvents(4203).contains("received 4203")));
        settle();
        assertNull(notifications().getNotification(4203));
    }

    @Test
    public void backgroundAndForegroundModeShowsInTheForeground() {
        // The same foreground set-up as above, but with this mode the notification must appear.
        Robolectric.buildActivity(Activity.class).setup();
        receive("p", "4204", "alert", "Hi");

        assertNotNull(awaitNotification(4204));
    }
}
