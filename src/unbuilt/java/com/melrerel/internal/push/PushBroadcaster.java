/*
 * Turns push events into broadcasts that carry the PushData under EXTRA_PUSH_DATA, with the host
 * app's package name added as a category. Each builder follows one pattern: on Android O and later
 * it targets a specific class, and any exception while doing so falls back to a plain implicit
 * action intent. The received, silent and opened methods send at once through the stored Context.
 * The dismissed and action builders return the intent unsent instead. addPushExtras runs last on
 * every intent, so the payload and category are always attached.
 */
package com.melrerel.internal.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melrerel.Melrerel;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.push.PushData;

public class PushBroadcaster {

    /**
     * Receivers read the parcelable payload back with this same key.
     */
    public static final String EXTRA_PUSH_DATA = "com.melrerel.push.PUSH_DATA";

    private final Context context;

    public PushBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * Under Android's intent matching, a receiver's filter must list every category on the intent,
     * so only filters that declare this app's package name will match.
     */
    private void addPushExtras(Intent intent, PushData pushData) {
        final String clientPackageName = context.getApplicationContext().getPackageName();

        intent.putExtra(EXTRA_PUSH_DATA, pushData);
        intent.addCategory(clientPackageName);
    }

    public void sendPushReceived(PushData pushData) {

        Intent intent;
        try {
            // From Android O, implicit broadcasts no longer reach manifest-declared receivers, so
            // the intent is made explicit to the receiver class Melrerel returns. If that lookup
            // throws, the implicit form is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent("com.melrerel.PUSH_RECEIVED")
                        .setClass(context, Melrerel.instance().getReceiver());
            } else {
                intent = new Intent("com.melrerel.PUSH_RECEIVED");
            }
        } catch (Exception e) {
            intent = new Intent("com.melrerel.PUSH_RECEIVED");
        }
        addPushExtras(intent, pushData);
        context.sendBroadcast(intent);
    }

    /**
     * Same construction as sendPushReceived; only the action string differs.
     */
    public void sendPushSilent(PushData pushData) {

        Intent intent;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent("com.melrerel.PUSH_SILENT")
                        .setClass(context, Melrerel.instance().getReceiver());
            } else {
                intent = new Intent("com.melrerel.PUSH_SILENT");
            }
        } catch (Exception e) {
            intent = new Intent("com.melrerel.PUSH_SILENT");
        }
        addPushExtras(intent, pushData);
        context.sendBroadcast(intent);

    }

    public void sendPushOpened(PushData pushData) {

        Intent intent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent("com.melrerel.PUSH_OPENED")
                        .setClass(context, Melrerel.instance().getReceiver());
            } else {
                intent = new Intent("com.melrerel.PUSH_OPENED");
            }
        } catch (Exception e) {
            intent = new Intent("com.melrerel.PUSH_OPENED");
        }
        addPushExtras(intent, pushData);
        context.sendBroadcast(intent);

    }

    /**
     * Builds but doesn't send, so a caller can hold the intent for later delivery;
     * sendPushDismissed sends it at once.
     */
    public Intent createDismissedIntent(PushData pushData) {

        Intent intent;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent("com.melrerel.PUSH_DISMISSED")
                        .setClass(context, Melrerel.instance().getReceiver());
            } else {
                intent = new Intent("com.melrerel.PUSH_DISMISSED");
            }
        } catch (Exception e) {
            intent = new Intent("com.melrerel.PUSH_DISMISSED");
        }
        addPushExtras(intent, pushData);
        return intent;
    }

    /**
     * Here the action comes from the caller, and on O and later the target is AudioPlayerListener
     * rather than Melrerel's receiver. Every result carries the player-action extra asking for
     * notification dismissal. setFlags replaces any flags already set with
     * FLAG_ACTIVITY_CLEAR_TASK alone.
     */
    public Intent createActionIntent(PushData pushData, String s) {

        Intent intent;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(s)
                        .setClass(context, AudioPlayerListener.class);
            } else {
                intent = new Intent(s);
            }
        } catch (Exception e) {
            intent = new Intent(s);
        }
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
                "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        addPushExtras(intent, pushData);
        return intent;

    }

    public void sendPushDismissed(PushData pushData) {
        context.sendBroadcast(createDismissedIntent(pushData));

    }

}
