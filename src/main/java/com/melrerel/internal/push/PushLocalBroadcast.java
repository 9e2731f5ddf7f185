/*
 * Receives the explicit broadcasts sent by PushBroadcastSender and routes each action to a hook
 * method, adding side effects for some actions. Opened and dismissed pushes lower the stored badge
 * count. A dismissal is also forwarded to the integration receiver and reported as a DISMISS
 * event, and for music-type pushes it stops the audio notification. A button click calls its hook
 * when an action string is present and reports a statistic when a click type is present. onReceive
 * sets the context field before dispatching, and pushDismissedIntent reads it.
 */
package com.melrerel.internal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.api.model.PushEventType;
import com.melrerel.internal.badge.ShortcutBadger;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.push.PushData;

/**
 * The Class PushLocalBroadcast will be called when a push action is done.
 */
public class PushLocalBroadcast extends BroadcastReceiver {

    /**
     * Replaced by each onReceive call before any dispatch, so it holds the latest delivery's
     * Context and is null before the first one.
     */
    public Context context;

    public PushLocalBroadcast() {
    }
    /**
     * The methods below are callbacks to match the broadcast receiver.
     * Called when a broadcast is received.
     * @param push push data
     */
    public void onPushReceived(PushData push) {
    }

    public void onPushOpened(PushData push) {
    }

    public void onPushDismissed(PushData push) {
    }

    public void onSilentPush(PushData push) {
    }

    public void onButtonClick(PushData push, String action, int position) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This reads the PushData that PushBroadcastSender.addBroadcastParameters stored under
        // PUSH_DATA.
        PushData push = intent.getParcelableExtra(PushBroadcastSender.PUSH_DATA);
         this.context = context;
        if (TextUtils.equals("com.melrerel.PUSH_RECEIVED", action)) {
            onPushReceived(push);
        } else if (TextUtils.equals("com.melrerel.PUSH_SILENT", action)) {
            onSilentPush(push);
        } else if (TextUtils.equals("com.melrerel.PUSH_OPENED", action)) {
            // Opening and dismissing both lower the badge by one before the hook runs.
            countDown(context);
            onPushOpened(push);
        } else if (TextUtils.equals("com.melrerel.PUSH_DISMISSED", action)) {
            countDown(context);
            // Order here: forward to the integration receiver, report the statistic, call the
            // hook, then stop audio for music pushes.
            pushDismissedIntent(push);
            triggerStatistic(PushEventType.DISMISS, push,null);
            onPushDismissed(push);

            if (push != null && push.type != null && push.type.equals(RichType.MUSIC.getValue())) {
                dismissAudioNotification(context);
            }
        } else if (TextUtils.equals("com.melrerel.BUTTON_CLICKED", action)) {
            String buttonClick = intent.getStringExtra("button_click");
            // Read by casting the raw extra, since the sender stored the enum object with
            // putExtra.
            final ClickActionType clickActionType = (ClickActionType) intent.getExtras().get(PushBroadcastSender.CLICK_ACTION_TYPE);
            int position = intent.getIntExtra(PushBroadcastSender.BUTTON_POSITION, -1);

            if (buttonClick != null) {
                onButtonClick(push, buttonClick, position);
            }

            if (clickActionType != null) {
                // The event type is chosen by ordinal, one past the button position. Position 0
                // maps to values()[1], position 2 to values()[3], and a missing position (-1) to
                // values()[0].
                PushEventType actionType = PushEventType.values()[position + 1];
                triggerStatistic(actionType, push, clickActionType);
            }
        }
    }


    /**
     * Any exception while building or reporting the event, such as a non-numeric id, is caught and
     * dropped, so the statistic never stops onReceive. If the adapter instance is null, no event
     * is sent.
     */
    private void triggerStatistic(final PushEventType type,final PushData push,final ClickActionType clickActionTypestr) {
        try {
            MelrerelServiceAdapter adapter = MelrerelServiceAdapter.getInstance();

            final long sendout = getAppropriateId(push, "sendout_id");
            final long customerID = getAppropriateId(push, "customer_id");
            final long userId = getAppropriateId(push, "user_id");


            if (null != adapter) {
                adapter.reportPushEvent(new PushEvent(type, customerID, push.id, sendout, userId, clickActionTypestr));
            }

        } catch (Exception e) {
        }
    }

    @SuppressWarnings("boxing")
    private long getAppropriateId(PushData push, final String appropriateId) {
        // An absent field gives 0 and "42" gives 42. Text that Long.parseLong rejects throws, and
        // triggerStatistic catches it.
        final String idString = push.extraFields.get(appropriateId);
        return idString != null ? Long.parseLong(idString) : 0;
    }

    /**
     * CountDown the badge counter.
     *
     * @param context the context
     */
    private void countDown(Context context) {
        int badgeCount;
        badgeCount = SharedPreferenceUtil.getInstance(context).getBadgeCount();
        // Clamped at zero, so a stored 3 becomes 2 and a stored 0 stays 0. The new value is saved
        // and then passed to ShortcutBadger.applyCount.
        badgeCount = Math.max(0, badgeCount - 1);
        SharedPreferenceUtil.getInstance().setBadgeCount(badgeCount);
        ShortcutBadger.applyCount(context, badgeCount);
    }

    /**
     * Dismiss audio notification.
     *
     * @param context the context
     */
    private void dismissAudioNotification(Context context) {

        Intent intent;
        // Explicit target with the MUSIC_PLAYER action and the same DISMISS_NOTIFICATION player
        // action that PushBroadcastSender.getInternalDismissedBroadcastIntent uses.
        intent = new Intent(context, AudioPlayerListener.class);
        intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.MUSIC_PLAYER");
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION", "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        context.sendBroadcast(intent);
    }

    /**
     * Push dismissed intent to be sent to integration.
     *
     * @param data Push data
     */
    private void pushDismissedIntent(PushData data) {
        // Forwards the dismissal to the receiver from Melrerel.instance().getReceiver().
        PushBroadcastSender pushBroadcastSender = new PushBroadcastSender(context);
        // Uses the context field, which onReceive sets before it calls this method.
        Intent intent = pushBroadcastSender.getDismissedBroadcastIntent(data);
        context.sendBroadcast(intent);
    }

}
