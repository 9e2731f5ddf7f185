/*
 * Builds a media-style player notification with rewind, play-or-pause and forward buttons. Each
 * button is a broadcast PendingIntent to AudioPlayerListener that carries the player action, the
 * media URI and the PushData. createNotification builds the initial state with a PLAY button.
 * notifyAction rebuilds the notification for an incoming action and posts it under a fixed id. A
 * static autoPlayed flag records whether playback is running, which decides whether the middle
 * button shows PLAY or PAUSE. pushData must be set before the intents are created, because
 * createActionIntent reads it.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.push.PushBroadcaster;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.util.NotificationChannelUtil;
import com.melrerel.push.PushData;
import com.melrerel.sdk.R;

public class RichPushDispatcher extends BaseNotification {
	private PushData pushData;
	private PendingIntent playIntent, pauseIntent, rewindIntent, forwardIntent;
	private NotificationCompat.Builder builder;
	/**
	 * Static, so every instance shares one play state. createNotification resets it to false, and
	 * buildNotification sets it on PLAY and PAUSE.
	 */
	private static boolean autoPlayed;
	private String tag = "MusicPlayerNotificationCreatorCompat";
	public RichPushDispatcher(Context context) {
		super(context);
	}

	@Override
	public Notification createNotification(PushData data){
		// Must be assigned before createActionIntents, because createActionIntent reads pushData
		// for both the URI and the extra.
		pushData = data;
		createActionIntents(context);
		// A new player always starts as not playing, which matches the PLAY button added as the
		// middle action below.
		autoPlayed = false;
		builder = new NotificationCompat.Builder(context, NotificationChannelUtil.getChannelId(context, data.sound)).setSmallIcon(notificationHelper.getAppIcon()).setLargeIcon(notificationHelper.getLargeIcon())
				.setContentTitle(notificationHelper.getTitle(data)).setContentText(data.alert).setAutoCancel(false)
				.setOnlyAlertOnce(true).setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0,1,2))
				.addAction(R.drawable.ic_fast_rewind_white_24dp, "REWIND", rewindIntent)
				.addAction(R.drawable.ic_play_arrow_white_24dp, "PLAY", playIntent)
				.addAction(R.drawable.ic_fast_forward_white_24dp, "FORWARD", forwardIntent)
				.setSound(notificationHelper.getSoundResourceUri(data.sound));
		return builder.build();
	}

	@Override
	public void createAssignNotification(PushData data, NotificationCallback callback) {

	}

	private void createActionIntents(Context context) {
		// Each request code (100 to 103) is distinct. The intents differ only in an extra, which
		// PendingIntent matching ignores, so with a shared code all four buttons would resolve to
		// one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its extras.
		playIntent = createActionIntent(context,
				"com.melrerel.internal.push.notification.AudioPlayer.PLAY",
				100);
		pauseIntent = createActionIntent(context,
				"com.melrerel.internal.push.notification.AudioPlayer.PAUSE",
				101);
		rewindIntent = createActionIntent(context,
				"com.melrerel.internal.push.notification.AudioPlayer.FAST_REWIND",
				102);
		forwardIntent = createActionIntent(context,
				"com.melrerel.internal.push.notification.AudioPlayer.FAST_FORWARD",
				103);
	}

	private PendingIntent createActionIntent(Context context, String action,
	                                         int requestCode) {
		Intent intent = new Intent(context, AudioPlayerListener.class);
		intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION", action);
		// Uri.parse throws on null, so pushData.iosApxMedia must be set before any intent is
		// built.
		intent.setData(Uri.parse(pushData.iosApxMedia));
		intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA", pushData);
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void notifyAction(String action, PushData data, Context context) {
		Notification notification = buildNotification(action, data);
		if(notification != null){
			// FLAG_AUTO_CANCEL is added after build(), so the posted notification is dismissed on
			// tap even though the builder set auto-cancel to false.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The dismissed broadcast from PushBroadcaster fires when the user swipes the player
			// away.
			notification.deleteIntent = createDeleteIntent(data);
			postNotification(data, notification, context);
		}
	}

	private Notification buildNotification(String action, PushData data){
		pushData = data;
		createActionIntents(context);
		builder = new NotificationCompat.Builder(context, NotificationChannelUtil.getChannelId(context, data.sound));
		builder.setSmallIcon(notificationHelper.getAppIcon()).setLargeIcon(notificationHelper.getLargeIcon())
		.setContentTitle(notificationHelper.getTitle(data)).setContentText(data.alert).setAutoCancel(false)
		.setOnlyAlertOnce(true).setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
		.setSound(notificationHelper.getSoundResourceUri(data.sound))
		.addAction(R.drawable.ic_fast_rewind_white_24dp, "REWIND", rewindIntent);

		// Example: after PLAY sets autoPlayed to true, a FAST_FORWARD keeps the PAUSE button.
		// After PAUSE, or after a fresh createNotification, the same action shows PLAY. An action
		// that matches none of these branches adds no middle button.
		if((action.equals("com.melrerel.internal.push.notification.AudioPlayer.FAST_FORWARD") || action.equals("com.melrerel.internal.push.notification.AudioPlayer.FAST_REWIND")) && autoPlayed){
			builder.addAction(R.drawable.ic_pause_white_24dp, "PAUSE", pauseIntent);
		} else if((action.equals("com.melrerel.internal.push.notification.AudioPlayer.FAST_FORWARD") || action.equals("com.melrerel.internal.push.notification.AudioPlayer.FAST_REWIND")) && !autoPlayed) {
			builder.addAction(R.drawable.ic_play_arrow_white_24dp, "PLAY", playIntent);
		} else if(action.equals("com.melrerel.internal.push.notification.AudioPlayer.PAUSE")) {
			builder.addAction(R.drawable.ic_play_arrow_white_24dp, "PLAY", playIntent);
			autoPlayed = false;
		} else if(action.equals("com.melrerel.internal.push.notification.AudioPlayer.PLAY")) {
			builder.addAction(R.drawable.ic_pause_white_24dp, "PAUSE", pauseIntent);
			autoPlayed = true;
		}
		// Forward is always added last, so the order stays rewind, middle, forward to match
		// compact-view indexes 0, 1 and 2.
		builder.addAction(R.drawable.ic_fast_forward_white_24dp, "FORWARD", forwardIntent);
		return builder.build();
	}
	private void postNotification(PushData data, Notification notification, Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1100 makes each post replace the previous player notification instead of
		// stacking a new one.
		notificationManager.notify(1100, notification);
	}

	private PendingIntent createDeleteIntent(PushData data) {
		Intent intent = new PushBroadcaster(context).createDismissedIntent(data);
		// data.id is narrowed to int and used as the request code, so each push gets its own
		// delete PendingIntent unless two ids narrow to the same int.
		return PendingIntent.getBroadcast(context, (int) data.id, intent,	0);
	}
}
