package com.melrerel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.api.model.PushEventType;
import com.melrerel.internal.badge.ShortcutBadger;
import com.melrerel.internal.push.RichType;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.service.ClientService;
import com.melrerel.internal.util.SharedPreferenceUtil;

/**
 * Apps subclass this and override the on* hooks. onReceive is final, so reporting and badge
 * updates happen regardless of overrides.
 */
public class PushDataReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_RECEIVED = "com.melrerel.PUSH_RECEIVED";
	public static final String ACTION_PUSH_OPENED 	= "com.melrerel.PUSH_OPENED";
	public static final String ACTION_PUSH_DISMISSED= "com.melrerel.PUSH_DISMISSED";
	public static final String ACTION_SILENT_PUSH 	= "com.melrerel.PUSH_SILENT";
	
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
			// Click is reported before the hook runs, so a hook that throws does not stop the
			// report.
			reportPushEvent(PushEventType.CLICK, data);
			updateBadgeCount(context);
			onPushOpened(data);
        } else if (TextUtils.equals(ACTION_PUSH_DISMISSED, action)){
            updateBadgeCount(context);
            reportPushEvent(PushEventType.DISMISS, data);
            onPushDismissed(data);
			// Only MUSIC pushes also tell the audio player to drop its notification.
			if (data != null && data.type != null && data.type.equals(RichType.MUSIC.getType())){
				dismissMusicNotification(context);
			}
        }
	}

	private void reportPushEvent(PushEventType action, PushData data){
		try {
			ClientService client = ClientService.getInstance();
			// Any failure, such as null data, null extraFields or a non-numeric id, is swallowed
			// and no event is sent. A missing sendout_id is reported as 0.
			String sendoutPush = data.extraFields.get("sendout_id");

			long sendoutId = 0;
			if (sendoutPush != null)
			  sendoutId = Long.parseLong(sendoutPush);

			// No event is sent while ClientService has no instance.
			if (client != null) {
				PushEvent event = new PushEvent(action, sendoutId, Long.valueOf(data.id));
				client.reportEvent(event);
			}
		} catch (Exception e){
			//we do nothing
		}
	}

	private void updateBadgeCount(Context context) {
        int unreadCount = SharedPreferenceUtil.obtain(context).getBadgeCount();
        // Each open or dismiss lowers the stored count by one, e.g. 3 becomes 2, and the launcher
        // badge shows the new value.
        unreadCount = unreadCount - 1;
        SharedPreferenceUtil.getInstance().setBadgeCount(unreadCount);
        ShortcutBadger.applyCount(context, unreadCount);
    }

	private void dismissMusicNotification(Context context) {
		Intent intent = new Intent(context, AudioPlayerListener.class);
		intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.MUSIC_PLAYER");
		intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
				"com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
		context.sendBroadcast(intent);
	}
}
