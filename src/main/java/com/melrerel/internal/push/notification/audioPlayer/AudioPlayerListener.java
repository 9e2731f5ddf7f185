/*
 * Receives notification button broadcasts and turns them into audio work and notification updates.
 * The player action and the push data come from extras. A dismiss either releases the player and
 * cancels notification 1100, or, when the rich-push extra is present, cancels only the
 * notification whose id is the push's id. Any other action updates the music player notification
 * when push data is present, then enqueues the action with the intent's data URI through
 * AudioPlayerJobIntentService.
 */
package com.melrerel.internal.push.notification.audioPlayer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.notification.MusicPlayerNotificationCreatorCompat;
import com.melrerel.push.PushData;

public class AudioPlayerListener extends BroadcastReceiver {

    private static final String TAG = "AudioPlayerListener";
    /**
     * Both fields are set on each broadcast; forwardRichAction reads context from its field, so
     * onReceive has to set it first.
     */
    private PushData pushData;
    private Context context;
    Logger logger = LoggerFactory.getDevLogger();


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getStringExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION");
        pushData = intent.getParcelableExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA");
        if (action.equals("com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION")) {
            // Dismiss intents from RichPushNotification.createDismissIntent carry this extra, so
            // they take the second branch and enqueue no player release.
            if (!intent.hasExtra("com.mapp.RICH_PUSH")) {
                startAudioService(context, action, null);
                NotificationManager notificationAManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationAManager.cancel(1100);

            } else {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // The push id is cast to int to match the id the notification was shown with.
                    manager.cancel((int) pushData.id);

                }
            }
        } else {

            Uri mediaUri = intent.getData();
            pushData = intent.getParcelableExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA");
            if (pushData != null) {
                forwardRichAction(pushData, action);
            }
            // The URI, possibly null, becomes the work intent's data, which startPlayback reads.
            if (mediaUri != null) {
                startAudioService(context, action, mediaUri);
            } else {
                startAudioService(context, action, null);
            }

        }
    }

    private void startAudioService(Context context, String action, Uri mediaUri) {

        // enqueueAudioWork copies this action and data into its static fields before queuing the
        // intent.
        Intent service = new Intent(context, AudioPlayerJobIntentService.class);
        service.setAction(action);
        service.setData(mediaUri);
        AudioPlayerJobIntentService.enqueueAudioWork(context, service);
    }


    private void forwardRichAction(PushData pushData, String action) {

        // Only pushes that have a type update the notification.
        if (pushData.type != null) {
            MusicPlayerNotificationCreatorCompat handler = new MusicPlayerNotificationCreatorCompat(context);
            handler.updateNotification(action, pushData, context);
        }
    }
}
