/*
 * Builds and refreshes a media-style notification with rewind, play or pause, and forward actions
 * for an audio push. createNotification stores the push, creates four broadcast PendingIntents
 * aimed at AudioPlayerListener, and builds a first notification with Play in the middle slot. When
 * a player command comes back, updateNotification rebuilds the notification through
 * editNotification, which picks Play or Pause for the middle slot from the command and the static
 * isPlayed flag. It then posts the result under a fixed id, so each update replaces the last one.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.push.PushBroadcastSender;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.util.Constants;
import com.melrerel.push.PushData;
import com.melrerel.sdk.R;

/**
 * Creating 'Music' notification
 */
public class MusicPlayerNotificationCreatorCompat extends BaseNotificationCreator {

    /**
     * Broadcast intents for the four player commands; initNotification rebuilds them on every
     * create or edit so they carry the current push.
     */
    private PendingIntent pendingIntentPlay;
    private PendingIntent pendingIntentPause;
    private PendingIntent pendingIntentFastRewind;
    private PendingIntent pendingIntentFastForward;
    private NotificationCompat.Builder notificationBuilder;
    private PushData pushData;
    /**
     * Static, so one play state is shared by every instance. createNotification resets it to
     * false, PLAY sets it true and PAUSE sets it false, while rewind and forward only read it.
     */
    private static boolean isPlayed;
    private String TAG = MusicPlayerNotificationCreatorCompat.class.getSimpleName();

    public MusicPlayerNotificationCreatorCompat(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushData pushData) {

        // pushData must be set before initNotification, because createPendingIntent reads its
        // media URI and puts it into every intent.
        this.pushData = pushData;
        initNotification(context);
        // A new player starts paused, so its middle button is Play.
        isPlayed = false;
        // Compact view indices 0, 1 and 2 refer to the actions in the order added: rewind, play,
        // forward. setOnlyAlertOnce stops the sound from replaying when the same notification is
        // posted again.
        notificationBuilder = new NotificationCompat.Builder(context, Constants.getChennal(context, pushData.sound))
                .setSmallIcon(helper.getAppIcon())
                .setLargeIcon(helper.getLargeIcon())
                .setContentTitle(helper.getTitle(pushData))
                .setContentText(pushData.alert)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setStyle(new MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .addAction(R.drawable.ic_fast_rewind_white_24dp, "REWIND", pendingIntentFastRewind)
                .addAction(R.drawable.ic_play_arrow_white_24dp, "PLAY", pendingIntentPlay)
                .addAction(R.drawable.ic_fast_forward_white_24dp, "FORWARD", pendingIntentFastForward)
                .setSound(helper.getSoundResourceUri(pushData.sound));

        return notificationBuilder.build();
    }

    @Override
    public void createAssignNotification(PushData pushData, NotificationCallback notificationCallback) {
    }

    /**
     * Init notification data
     *
     * @param context - the application context
     */
    private void initNotification(Context context) {

        // Each command gets its own request code. The four intents share a component and data URI
        // and differ only in extras, which Android ignores when matching. With one code they would
        // collapse into a single PendingIntent whose command extra FLAG_UPDATE_CURRENT overwrites.
        pendingIntentPlay = createPendingIntent(context, "com.melrerel.internal.push.notification.AudioPlayer.PLAY", 100);
        pendingIntentPause = createPendingIntent(context, "com.melrerel.internal.push.notification.AudioPlayer.PAUSE", 101);
        pendingIntentFastRewind = createPendingIntent(context, "com.melrerel.internal.push.notification.AudioPlayer.FAST_REWIND", 102);
        pendingIntentFastForward = createPendingIntent(context, "com.melrerel.internal.push.notification.AudioPlayer.FAST_FORWARD", 103);
    }

    private PendingIntent createPendingIntent(Context context, String commandPlayer, int requestCode) {

        Intent intent = new Intent(context, AudioPlayerListener.class);
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION", commandPlayer);
        intent.setData(Uri.parse(pushData.iosApxMedia));
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA", pushData);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so each
        // rebuild refreshes the push data. Android 12 and later also require an explicit
        // mutability flag.
        int flags = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * Edit and update notification data
     *
     * @param playerCommand - command for the player
     * @param pushData      - the pushData data
     * @param context       - the application context
     */
    public void updateNotification(String playerCommand, PushData pushData, Context context) {

        // Besides building, editNotification updates the shared isPlayed flag when the command is
        // PLAY or PAUSE.
        Notification notification = editNotification(playerCommand, pushData);

        if (notification != null) {
            // The flag is set after build, overriding the builder's setAutoCancel(false) on the
            // posted update.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // deleteIntent fires when the user swipes the notification away.
            notification.deleteIntent = getPushDismissedIntent(pushData);
            scheduleNotification(pushData, notification, context);
        }
    }

    private Notification editNotification(String playerCommand, PushData pushData) {

        this.pushData = pushData;
        initNotification(context);

        // Actions are added in slot order: rewind here, the middle button in the branches below,
        // and forward last. The compact-view indices 0 to 2 depend on this order.
        notificationBuilder = new NotificationCompat.Builder(context, Constants.getChennal(context, pushData.sound))
                .setSmallIcon(helper.getAppIcon())
                .setLargeIcon(helper.getLargeIcon())
                .setContentTitle(helper.getTitle(pushData))
                .setContentText(pushData.alert)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setStyle(new MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .setSound(helper.getSoundResourceUri(pushData.sound))
                .addAction(R.drawable.ic_fast_rewind_white_24dp, "REWIND", pendingIntentFastRewind);

        // Seeking keeps the current state. For example, FAST_FORWARD with isPlayed true shows
        // Pause and stays ongoing, while with isPlayed false it shows Play. A command matching no
        // branch adds no middle button.
        if ((playerCommand.equals("com.melrerel.internal.push.notification.AudioPlayer.FAST_FORWARD") || playerCommand.equals("com.melrerel.internal.push.notification.AudioPlayer.FAST_REWIND")) && isPlayed) {
            notificationBuilder.addAction(R.drawable.ic_pause_white_24dp, "PAUSE", pendingIntentPause);
            // Ongoing while playing, so the user cannot swipe the player away.
            notificationBuilder.setOngoing(true);

        } else if ((playerCommand.equals("com.melrerel.internal.push.notification.AudioPlayer.FAST_FORWARD") || playerCommand.equals("com.melrerel.internal.push.notification.AudioPlayer.FAST_REWIND")) && !isPlayed) {
            notificationBuilder.addAction(R.drawable.ic_play_arrow_white_24dp, "PLAY", pendingIntentPlay);

        } else if (playerCommand.equals("com.melrerel.internal.push.notification.AudioPlayer.PAUSE")) {
            notificationBuilder.addAction(R.drawable.ic_play_arrow_white_24dp, "PLAY", pendingIntentPlay);
            // Paused players are no longer ongoing and can be swiped away.
            notificationBuilder.setOngoing(false);

            isPlayed = false;

        } else if (playerCommand.equals("com.melrerel.internal.push.notification.AudioPlayer.PLAY")) {
            notificationBuilder.addAction(R.drawable.ic_pause_white_24dp, "PAUSE", pendingIntentPause);
            notificationBuilder.setOngoing(true);

            isPlayed = true;
        }

        notificationBuilder.addAction(R.drawable.ic_fast_forward_white_24dp, "FORWARD", pendingIntentFastForward);
        return notificationBuilder.build();
    }

    /**
     * Show notification in the notification bar
     *
     * @param pushData     - the pushData data
     * @param notification - the notification to show
     * @param context      - the application context
     */
    private void scheduleNotification(PushData pushData, Notification notification, Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1100 makes each update replace the previously posted player notification.
        notificationManager.notify(1100, notification);
    }

    /**
     * Create pending intent broadcasting that the push was dismissed
     *
     * @param pushData - the pushData data
     * @return - the pending intent
     */
    private PendingIntent getPushDismissedIntent(PushData pushData) {

        PendingIntent pushDismissedPendingIntent = null;
        Intent pushDismissedIntent;

        // Like the first post (FcmRender), the dismissal goes to PushLocalBroadcast, which reports
        // it, stops the player and forwards it to the app.
        pushDismissedIntent = new PushBroadcastSender(context).getDismissedBroadcastForLocal(pushData);
        // Android 12 and later require an explicit mutability flag; earlier versions pass no
        // flags.
        int flags = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R ? 0 : PendingIntent.FLAG_IMMUTABLE;
        // The long push id is cast to int, so ids beyond the int range wrap; for example,
        // 4294967297 becomes 1.
        pushDismissedPendingIntent = PendingIntent.getBroadcast(context, (int) pushData.id, pushDismissedIntent, flags);

        return pushDismissedPendingIntent;
    }
}
