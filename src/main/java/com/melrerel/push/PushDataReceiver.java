package com.melrerel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrerel.internal.push.RichType;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;

/**
 * Apps subclass this and override the on* hooks. Reporting and badge updates are done by the
 * SDK's PushLocalBroadcast, which gets its own copy of every broadcast.
 */
public class PushDataReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_RECEIVED = "com.melrerel.PUSH_RECEIVED";
	public static final String ACTION_PUSH_OPENED 	= "com.melrerel.PUSH_OPENED";
	public static final String ACTION_PUSH_DISMISSED= "com.melrerel.PUSH_DISMISSED";
	public static final String ACTION_SILENT_PUSH 	= "com.melrerel.PUSH_SILENT";
	public static final String ACTION_BUTTON_CLICKED = "com.melrerel.BUTTON_CLICKED";
	
	/**
	 * Set on every broadcast before any hook runs, so hooks can use it.
	 */
	public Context context;

	/**
	 * Is Called when a push has been received.
	 */
	public void onPushReceived(PushData data) {}
	
	/**
	 * Is Called when the user opens a push notification.
	 */
	public void onPushOpened(PushData data) {}

	/**
	 * Is Called when the user dismisses the notification.
	 */
	public void onPushDismissed(PushData data) {}

	/**
	 * Is Called when a silent push has been received.
	 */
	public void onSilentPush(PushData data) {}

	/**
	 * Is Called when the user taps a button of the notification (action is its title, position
	 * its number).
	 */
	public void onButtonClick(PushData data, String action, int position) {}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Null when the extra is missing; hooks then receive null.
		final PushData data =  intent.getParcelableExtra("com.melrerel.push.PUSH_DATA");
		this.context = context;

		if(TextUtils.equals(ACTION_PUSH_RECEIVED, action))
			onPushReceived(data);
		else if (TextUtils.equals(ACTION_SILENT_PUSH, action))
			onSilentPush(data);
		else if(TextUtils.equals(ACTION_PUSH_OPENED, action)){
			onPushOpened(data);
        } else if (TextUtils.equals(ACTION_PUSH_DISMISSED, action)){
            onPushDismissed(data);
			// Only MUSIC pushes also tell the audio player to drop its notification.
			if (data != null && data.type != null && data.type.equals(RichType.MUSIC.getValue())){
				dismissMusicNotification(context);
			}
        } else if (TextUtils.equals(ACTION_BUTTON_CLICKED, action)) {
			String buttonClick = intent.getStringExtra("button_click");
			if (buttonClick != null) {
				onButtonClick(data, buttonClick, intent.getIntExtra("button_position", -1));
			}
		}
	}

	private void dismissMusicNotification(Context context) {
		Intent intent = new Intent(context, AudioPlayerListener.class);
		intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.MUSIC_PLAYER");
		intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
				"com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
		context.sendBroadcast(intent);
	}
}
