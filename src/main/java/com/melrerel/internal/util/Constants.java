package com.melrerel.internal.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

/**
 * Notification channels of the SDK. From Android O on a notification's sound belongs to its
 * channel, so a push with its own sound (a raw resource of the app) is posted on a channel made
 * for that sound, and every other push on the default channel.
 */
public final class Constants {

    public static final String CHANNEL_ID = "channel_id_001";
    public static final String CHANNEL_NAME = "Mapp notification channel";

    private Constants() {
    }

    /**
     * Returns the id of the channel for a push with the given sound, creating the channel first
     * if it does not exist yet. For example "bell.mp3" with res/raw/bell gives
     * "channel_id_001_bell"; no sound, or one the app does not ship, gives "channel_id_001".
     * Before Android O there are no channels and the default id is returned.
     */
    public static String getChennal(Context context, String sound) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return CHANNEL_ID;
        }
        Uri soundUri = Util.getSoundResourceUri(sound, context);
        String channelId = soundUri != null ? CHANNEL_ID + "_" + soundUri.getLastPathSegment() : CHANNEL_ID;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (soundUri != null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(soundUri, audioAttributes);
            }
            manager.createNotificationChannel(channel);
        }
        return channelId;
    }
}
