package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.VideoView;

import com.melrerel.Melrerel;
import com.melrerel.RequestStatus;
import com.melrerel.internal.ui.VideoDialog;
import com.melrerel.push.dialog.ImageDialog;
import com.melrerel.push.dialog.VideoStreamingDialog;
import com.melrerel.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Play" on a rich push starts the app's com.mapp.RICH_PUSH activity, which hands
 * the intent to Melrerel.handleRichPush; that shows the media the push names. The media is a
 * local PNG (file URL): Glide loads it for the notification picture without a network.
 */
public class RichPushTest extends PushSdkTest {

    @Before
    public void appHandlesRichPushes() {
        IntentFilter rich = new IntentFilter("com.mapp.RICH_PUSH");
        rich.addCategory(Intent.CATEGORY_DEFAULT);
        rich.addCategory(app.getPackageName());
        addActivity("com.melrerel.example.RichPushActivity", rich);
    }

    /** Taps "Play" of the push and returns the intent the SDK starts the app's activity with. */
    private Intent play(long id) throws Exception {
        fire(awaitNotification((int) id).actions[0].actionIntent);
        assertTrue("the app's rich push activity is started", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mapp.RICH_PUSH", intent.getAction());
        return intent;
    }

    /** What the app's activity does with the intent it was started with. */
    private RequestStatus handle(Intent intent) {
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        return Melrerel.handleRichPush(activity, activity.getIntent());
    }

    @Test
    public void videoPlayOpensTheVideoDialog() throws Exception {
        String media = imageUrl();
        receive("p", "4501", "alert", "Watch", "type", "video", "ios_apx_media", media);

        assertEquals(RequestStatus.SUCCESS, handle(play(4501)));

        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDialog.class.getName(), video.getComponent().getClassName());
        launch(video);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VideoStreamingDialog);
        assertTrue(dialog.isShowing());
        VideoView view = dialog.findViewById(R.id.videoView);
        assertEquals(media, shadowOf(view).getVideoURIString());
    }

    @Test
    public void gifPlayOpensTheImageDialog() throws Exception {
        receive("p", "4502", "alert", "Look", "type", "gif", "ios_apx_media", imageUrl());

        assertEquals(RequestStatus.SUCCESS, handle(play(4502)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImageDialog);
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.imageView);
        assertTrue("the image is loaded", waitFor(() -> image.getDrawable() != null));
    }

    @Test
    public void intentWithoutARichLinkIsUnknown() {
        Intent other = new Intent("com.mapp.RICH_PUSH").addCategory(app.getPackageName());
        assertEquals(RequestStatus.UNKNOWN_KEY, handle(other));
        assertEquals(RequestStatus.UNKNOWN_KEY, handle(new Intent(Intent.ACTION_VIEW)));
    }
}
