/*
 * Checks which notification creator PushManager picks for each type key, and then checks the
 * notifications actually posted: their title and big text, and the extras in each action's saved
 * PendingIntent. options() adds the categories from withCategories so that the yesno category used
 * below is defined, and awaitCategories waits for them before a category push is received. Pushes
 * go in through receive and are read back by id with awaitNotification, and the button intents are
 * unwrapped with Robolectric's shadowOf(...).getSavedIntent().
 */
package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.push.PushOpenIntentService;
import com.melrerel.internal.push.notification.MusicPlayerNotificationCreatorCompat;
import com.melrerel.internal.push.notification.StyledNotificationCreator;
import com.melrerel.internal.push.notification.VideoNotificationCreatorCompat;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.service.MelrerelServiceAdapter;

import org.junit.Test;

import java.util.Arrays;

/**
 * The creator chosen for a push builds a notification that carries its text and
 * button actions whose intents hold what the tap needs.
 */
public class NotificationCreatorRulesTest extends PushSdkTest {

    @Override
    protected MelrerelOptions options() {
        return withCategories(super.options());
    }

    @Test
    public void creatorIsChosenByTheRichType() {
        PushManager pushes = MelrerelServiceAdapter.getInstance().getPushManager();

        // image, video and gif share the video creator and music has its own; any other type, or a
        // call without PushData, falls back to StyledNotificationCreator.
        assertTrue(pushes.getNotificationCreator(parse("type", "image")) instanceof VideoNotificationCreatorCompat);
        assertTrue(pushes.getNotificationCreator(parse("type", "video")) instanceof VideoNotificationCreatorCompat);
        assertTrue(pushes.getNotificationCreator(parse("type", "gif")) instanceof VideoNotificationCreatorCompat);
        assertTrue(pushes.getNotificationCreator(parse("type", "music")) instanceof MusicPlayerNotificationCreatorCompat);
        assertTrue("an unknown type gets the default", pushes.getNotificationCreator(parse("type", "hologram")) instanceof StyledNotificationCreator);
        assertTrue("plain pushes keep the default", pushes.getNotificationCreator() instanceof StyledNotificationCreator);
    }

    @Test
    public void pushWithoutTitleShowsTheAppName() {
        // Gives the app a known label so that the title taken from it can be compared, since the
        // push carries no push_title.
        app.getApplicationInfo().labelRes = android.R.string.ok; // the app's label
        receive("p", "4701", "alert", "Text only");

        Notification n = awaitNotification(4701);
        assertNotNull(n);
        assertEquals(app.getString(android.R.string.ok), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("big text falls back to the alert", "Text only", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void categoryActionsCarryTheirButton() {
        awaitCategories();
        receive("p", "4702", "alert", "Like it?", "category", "yesno", "lc", "fr", "buttons", BUTTONS);

        Notification n = awaitNotification(4702);
        // The push asks for lc fr, but because the buttons have no French titles the plain Yes and
        // No are kept.
        assertEquals("no French titles: the plain ones", Arrays.asList("Yes", "No"), actionTitles(n));
        Intent yes = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // Buttons are numbered from 1 and the body tap carries 0, as checked below; the default of
        // -1 would show that the extra is missing.
        assertEquals(1, yes.getIntExtra("apx_button_number", -1));
        assertEquals("Yes", yes.getStringExtra("button_click"));
        assertEquals("shop/offer", yes.getStringExtra("push_open_deeplink"));
        assertFalse(yes.getBooleanExtra("destructive", true));
        Intent no = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals(2, no.getIntExtra("apx_button_number", -1));
        // The category marks No as destructive, so its intent also carries push_destroy. Yes is
        // read with a default of true, so false there is an explicit value.
        assertTrue("the category marks No destructive", no.getBooleanExtra("destructive", false));
        assertTrue(no.hasExtra("push_destroy"));
        assertEquals("the body tap is no button", 0, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("apx_button_number", -1));

        // the body tap of push 14702 has the request code of button 1 of push 4702
        receive("p", "14702", "alert", "Plain");
        // Once the second push is shown, the first push's button intent is read again. It must
        // still name push 4702 and button 1, so the later push with the matching request code has
        // not replaced it.
        assertNotNull(awaitNotification(14702));
        yes = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(4702, ((PushData) yes.getParcelableExtra("push_message_data")).id);
        assertEquals(1, yes.getIntExtra("apx_button_number", -1));
    }

    @Test
    public void richActionsCarryTheirCommand() throws Exception {
        // For a video push, action 0 is Play and goes to PushOpenIntentService with the rich type;
        // action 1 is Turn off.
        receive("p", "4703", "alert", "Watch", "type", "video", "ios_apx_media", imageUrl());
        Notification video = awaitNotification(4703);
        Intent play = shadowOf(video.actions[0].actionIntent).getSavedIntent();
        assertEquals(PushOpenIntentService.class.getName(), play.getComponent().getClassName());
        assertEquals("Play", play.getStringExtra("button_click"));
        assertEquals("video", play.getStringExtra("push_open_rich_message"));
        assertEquals("Turn off", shadowOf(video.actions[1].actionIntent).getSavedIntent().getStringExtra("button_click"));

        receive("p", "4704", "alert", "Listen", "type", "music", "ios_apx_media", backend.baseUrl() + "/song.mp3");
        // The music notification is awaited under id 1100, not under the push id 4704.
        Notification music = awaitNotification(1100);
        // Here the play button is action 1. It is addressed to AudioPlayerListener with the PLAY
        // player action and carries the media URL as its data.
        Intent playMusic = shadowOf(music.actions[1].actionIntent).getSavedIntent();
        assertEquals(AudioPlayerListener.class.getName(), playMusic.getComponent().getClassName());
        assertEquals("com.melrerel.internal.push.notification.AudioPlayer.PLAY",
                playMusic.getStringExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION"));
        assertEquals(backend.baseUrl() + "/song.mp3", playMusic.getDataString());
    }
}
