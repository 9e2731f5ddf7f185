/*
 * Turns push lifecycle events (received, silent, opened, button click and dismissed) into explicit
 * broadcast intents. Each intent carries the PushData as an extra and the app's package name as a
 * category. The send methods deliver their intents at once through context.sendBroadcast. The
 * dismissal helpers only build intents and return them, leaving delivery to the caller.
 * getInternalDismissedBroadcastIntent builds a separate intent for the audio player listener, with
 * a player-action extra that asks it to dismiss its notification. The only state is the Context
 * given to the constructor, which every setClass, package-name lookup and send uses.
 */
package com.melrerel.internal.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melrerel.Melrerel;
import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.push.PushData;

/**
 * Sends each push event twice with the same action and extras. One copy goes to the receiver class
 * from Melrerel.instance().getReceiver(). The other goes to PushLocalBroadcast.
 */
public class PushBroadcastSender {

    /**
     * Action of a user click on a button
     */
    public static final String CLICK_ACTION_TYPE = "com.melrerel.push.ACTION_TYPE";
    /**
     * Extra key for the int position of the clicked button; PushLocalBroadcast reads it back with
     * a default of -1.
     */
    public static final String BUTTON_POSITION = "button_position";
    /**
     * Extra key for the broadcast
     */
    public static final String PUSH_DATA = "com.melrerel.push.PUSH_DATA";
    private final Context context;

    public PushBroadcastSender(Context context) {
        this.context = context;
    }

    /**
     * Every intent in this class goes through here, so all receivers find the PushData under the
     * same PUSH_DATA key. The category comes from the application context's package name, so it is
     * the same whether the sender was built with an activity or an application Context.
     */
    private void addBroadcastParameters(Intent intent, PushData pushData) {
        final String packageName = context.getApplicationContext().getPackageName();
        intent.putExtra(PUSH_DATA, pushData);
        intent.addCategory(packageName);
    }

    /**
     * Broadcast that the push was received
     * @param pushData push data
     */
    public void sendReceived(PushData pushData) {
        // setClass makes the intent explicit, so it reaches only the class returned by getReceiver
        // and needs no intent-filter match.
        final Intent intent = new Intent("com.melrerel.PUSH_RECEIVED")
                .setClass(context, Melrerel.instance().getReceiver());
        addBroadcastParameters(intent, pushData);
        context.sendBroadcast(intent);

        final Intent localIntent = new Intent("com.melrerel.PUSH_RECEIVED")
                .setClass(context, PushLocalBroadcast.class);
        addBroadcastParameters(localIntent, pushData);
        context.sendBroadcast(localIntent);
    }

    /**
     * Sends the same pair of explicit broadcasts as sendReceived, but under the PUSH_SILENT
     * action, which PushLocalBroadcast routes to onSilentPush.
     */
    public void setSilentPush(PushData push) {
        final Intent intent = new Intent("com.melrerel.PUSH_SILENT")
                .setClass(context, Melrerel.instance().getReceiver());
        addBroadcastParameters(intent, push);
        context.sendBroadcast(intent);

        final Intent localIntent = new Intent("com.melrerel.PUSH_SILENT")
                .setClass(context, PushLocalBroadcast.class);
        addBroadcastParameters(localIntent, push);
        context.sendBroadcast(localIntent);
    }

    /**
     * Broadcast that the push was opened
     * @param pushData push data
     */
    public void sendOpened(PushData pushData) {
        final Intent intent = new Intent("com.melrerel.PUSH_OPENED")
                .setClass(context, Melrerel.instance().getReceiver());
        addBroadcastParameters(intent, pushData);
        context.sendBroadcast(intent);

        final Intent localIntent = new Intent("com.melrerel.PUSH_OPENED")
                .setClass(context, PushLocalBroadcast.class);
        addBroadcastParameters(localIntent, pushData);
        context.sendBroadcast(localIntent);
    }

    /**
     * Broadcast that the button was clicked in the push
     * @param pushData push data
     */
    public void sendButtonClicked(PushData pushData, String action, int buttonPosition, ClickActionType clickActionType) {
        // The click extras are added beside the shared ones. button_click holds the action string,
        // and PushLocalBroadcast reads the ClickActionType back by casting the raw extra.
        Intent intent = new Intent("com.melrerel.BUTTON_CLICKED")
                .setClass(context, Melrerel.instance().getReceiver());

        intent.putExtra("button_click", action);
        intent.putExtra(BUTTON_POSITION, buttonPosition);
        intent.putExtra(CLICK_ACTION_TYPE, clickActionType);
        addBroadcastParameters(intent, pushData);
        context.sendBroadcast(intent);

        // The local copy repeats every extra so that PushLocalBroadcast can call onButtonClick and
        // report the click statistic from its own intent.
        final Intent localIntent = new Intent("com.melrerel.BUTTON_CLICKED")
                .setClass(context, PushLocalBroadcast.class);
        localIntent.putExtra("button_click", action);
        localIntent.putExtra(BUTTON_POSITION, buttonPosition);
        localIntent.putExtra(CLICK_ACTION_TYPE, clickActionType);
        addBroadcastParameters(localIntent, pushData);
        context.sendBroadcast(localIntent);
    }

    /**
     * Builds the dismissal intent for the integration receiver without sending it, so the caller
     * chooses when and how it is delivered.
     */
    public Intent getDismissedBroadcastIntent(PushData pushData) {
        Intent intent = new Intent("com.melrerel.PUSH_DISMISSED")
                .setClass(context, Melrerel.instance().getReceiver());
        addBroadcastParameters(intent, pushData);
        return intent;
    }

    public Intent getDismissedBroadcastForLocal(PushData pushData) {
        Intent intent = new Intent("com.melrerel.PUSH_DISMISSED")
                .setClass(context, PushLocalBroadcast.class);
        addBroadcastParameters(intent, pushData);
        return intent;
    }

    /**
     * If building the explicit intent throws, the catch falls back to an implicit intent that
     * carries only the action.
     */
    public Intent getInternalDismissedBroadcastIntent(PushData pushData, String intentAction) {
        Intent intent = null;
        try {
            // In Api O you should not receive implicit broadcasts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(intentAction).setClass(context, AudioPlayerListener.class);
            }
            else {
                intent = new Intent(intentAction);
            }
        }
            catch (Exception e) {
            intent = new Intent(intentAction);
        }
        // This player-action key and value match the ones
        // PushLocalBroadcast.dismissAudioNotification sends to AudioPlayerListener.
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION", "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        addBroadcastParameters(intent, pushData);
        return intent;
    }

    /**
     * Broadcast that the push was dismissed
     * @param pushData push data
     */
    public void sendDismissed(PushData pushData) {
        // The local copy is sent first. PushLocalBroadcast's handler for this action also sends
        // getDismissedBroadcastIntent to the integration receiver itself.
        context.sendBroadcast(getDismissedBroadcastForLocal(pushData));
        context.sendBroadcast(getDismissedBroadcastIntent(pushData));
    }
}
