/*
 * Checks that data messages handed to the messaging service become posted notifications. Each test
 * passes key/value pairs to receive, waits for the notification posted under the id in "p" (1100
 * for the music player), and reads its extras and action titles. The app receiver's hooks,
 * recorded by the PushSdkTest helpers, show whether the push also reached the app.
 */
package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.graphics.Bitmap;

import com.melrerel.MelrerelOptions;

import org.junit.Test;

import java.util.Arrays;

/** A data message arriving through FCM shows its notification. */
public class PushReceiveTest extends PushSdkTest {

    @Override
    protected MelrerelOptions options() {
        // withCategories puts the "yesno" category on the backend and clears the stored config id,
        // so the config fetched at engage carries it for the category test.
        return withCategories(super.options());
    }

    @Test
    public void plainPushShowsTitleAndTextReachesTheAppAndRaisesTheBadge() {
        // The value of "p" is the message id, and the notification is posted under that same id,
        // hence awaitNotification(4101).
        receive("p", "4101", "push_title", "Hello", "alert", "World", "big_text_body", "The whole story");

        Notification n = awaitNotification(4101);
        assertNotNull("notification shown", n);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("The whole story", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The app receiver records "received <id>" from a broadcast, so this waits for it instead
        // of checking once.
        assertTrue(waitFor(() -> appEvents(4101).contains("received 4101")));
        // One shown push leaves the stored badge count at 1.
        assertEquals(1, badgeCount());
    }

    @Test
    public void categoryPushShowsItsButtonsInThePushLanguage() {
        // The button titles come from the fetched category, so the test waits until the SDK holds
        // "yesno" before the push arrives.
        awaitCategories();
        receive("p", "4102", "alert", "Like the offer?", "category", "yesno", "lc", "de", "buttons", BUTTONS);

        Notification n = awaitNotification(4102);
        assertNotNull("notification shown", n);
        // "lc" set to "de" picks the "de" entries of the category titles, so Yes becomes Ja and No
        // becomes Nein.
        assertEquals(Arrays.asList("Ja", "Nein"), actionTitles(n));
    }

    @Test
    public void imagePushShowsTheBigPicture() throws Exception {
        // imageUrl writes a local PNG and returns a file URL, so Glide can load the picture
        // without a network.
        receive("p", "4103", "alert", "Look", "type", "image", "ios_apx_media", imageUrl());

        Notification n = awaitNotification(4103);
        assertNotNull("notification shown", n);
        assertEquals("Look", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull("big picture", picture);
        // A push without buttons leaves actions null, not an empty array.
        assertNull("an image push has no buttons", n.actions);
    }

    @Test
    public void videoPushShowsItsPictureWithPlayAndTurnOff() throws Exception {
        receive("p", "4104", "alert", "Watch", "type", "video", "ios_apx_media", imageUrl());

        Notification n = awaitNotification(4104);
        assertNotNull("notification shown", n);
        assertNotNull("big picture", n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(Arrays.asList("Play", "Turn off"), actionTitles(n));
    }

    @Test
    public void musicPushShowsThePlayer() {
        receive("p", "4105", "push_title", "Song", "alert", "Listen", "type", "music", "ios_apx_media", backend.baseUrl() + "/song.mp3");

        // The player notification uses the fixed id 1100, not the push id 4105.
        assertNotNull("player notification shown", awaitNotification(1100));
        settle(); // releasing an earlier player must not take the new player away
        // This reads the notification again without waiting, so one removed during settle fails
        // the test.
        Notification n = notifications().getNotification(1100);
        assertNotNull("player notification stays", n);
        assertEquals("Song", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Arrays.asList("REWIND", "PLAY", "FORWARD"), actionTitles(n));
    }
}
