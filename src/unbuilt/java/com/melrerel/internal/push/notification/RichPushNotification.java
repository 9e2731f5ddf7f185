/*
 * Builds rich push notifications: a big-text one built at once, and a big-picture one built after
 * its image loads. createAssignNotification loads the push's media URL as a bitmap with Glide and
 * passes buildPictureNotification's result to the callback, or null if the load fails. For types
 * other than image, picture notifications get Play and Turn off buttons. Play starts
 * PushOpenIntentService with the push data, and Turn off broadcasts a dismiss to
 * AudioPlayerListener marked with the rich-push key, so only this push's notification is
 * cancelled. Request codes offset by the push id keep each push's pending intents apart.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.push.PushOpenIntentService;
import com.melrerel.internal.push.RichType;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.util.NotificationChannelUtil;
import com.melrerel.push.PushData;
import com.melrerel.sdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class RichPushNotification extends BaseNotification {

    Logger logger = LoggerFactory.getDevLogger();

    /**
     * Used as both the extra's name and its value; AudioPlayerListener only checks that the extra
     * is present.
     */
    private final String richPushKey = "com.mapp.RICH_PUSH";

    public RichPushNotification(Context context) {
        super(context);
    }

    /**
     * Build and return the notification to be displayed.
     * Use the Extras object and {@link NotificationChannelUtil} to set the style, sound and image.
     *
     * @param extras the extras of the push.
     * @return The {@link Notification} to be displayed.
     */
    @Override
    public Notification createNotification(PushData extras) {
        // The channel is chosen by sound, so pushes with different sounds can land on different
        // channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelUtil.getChannelId(context, extras.sound));
        builder.setContentTitle(notificationHelper.getTitle(extras))
                .setSmallIcon(notificationHelper.getAppIcon())
                .setContentText(extras.alert);


        // The large icon is optional and is skipped when the helper returns null.
        Bitmap largeIcon = notificationHelper.getLargeIcon();
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        builder.setSound(notificationHelper.getSoundResourceUri(extras.sound));
        builder.setDefaults(notificationHelper.getDefaults(extras.sound));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // The big-text style lets the expanded notification show the full getBigText text, not
        // just the one-line alert.
        NotificationCompat.BigTextStyle text = new NotificationCompat.BigTextStyle();
        text.bigText(notificationHelper.getBigText(extras));
        builder.setStyle(text);
        final Notification build = builder.build();
        // After build, the notification's icon field is replaced with the helper's notification
        // icon.
        build.icon = notificationHelper.getNotificationIcon();
        return build;
    }

    @Override
    public void createAssignNotification(PushData data, NotificationCallback callback) {


        // The result arrives later through the callback, not as a return value. submit() runs the
        // load without a view target, and the thumbnail request, which has no listener, also
        // requests a copy at 10% of the full size.
        Glide.with(context)
                .asBitmap()
                .thumbnail(Glide.with(context)
                        .asBitmap()
                        .load(data.iosApxMedia)
                        .apply(RequestOptions.sizeMultiplierOf(0.1f)))
                .load(data.iosApxMedia)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The callback gets null on failure, so callers receive either a
                        // notification or null. Returning false leaves Glide's own failure
                        // handling in place.
                        callback.onNotificationCreated(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Only the full-size resource reaches this listener and builds the
                        // notification.
                        Notification notification = buildPictureNotification(data, resource);
                        callback.onNotificationCreated(notification);
                        return false;
                    }
                }).submit();


    }

    private Notification buildPictureNotification(PushData data, Bitmap bitmap) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelUtil.getChannelId(context, data.sound));

        builder.setContentTitle(notificationHelper.getTitle(data))
                .setSmallIcon(notificationHelper.getAppIcon())
                .setContentText(data.alert);

        builder.setSound(notificationHelper.getSoundResourceUri(data.sound));
        builder.setDefaults(notificationHelper.getDefaults(data.sound));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // The same bitmap serves as large icon and big picture; bigLargeIcon(null) hides the large
        // icon when expanded, so the image is not shown twice.
        builder.setLargeIcon(bitmap);
        // Auto-cancel removes the notification when its content is tapped.
        builder.setAutoCancel(true);

        // The type check ignores case; a null type or an image type gets no buttons.
        if (data.type != null && !data.type.equalsIgnoreCase(RichType.IMAGE.getValue())) {

            builder.addAction(R.drawable.ic_play_arrow_white_24dp, "Play", createOpenIntent(data, context))
                    .addAction(R.drawable.ic_close_white_24dp, "Turn off", createDismissIntent(data));

        }

        builder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .bigLargeIcon(null));
        // Only a nonzero meta color is applied; zero leaves the default color.
        int metaColor = notificationHelper.getMetaColor();

        if (metaColor != 0) {
            builder.setColor(metaColor);

        }

        return builder.build();
    }

    private PendingIntent createOpenIntent(PushData data, Context context) {
        Intent pushOpenIntent = new Intent(context, PushOpenIntentService.class);
        pushOpenIntent.putExtra("push_message_data", data);
        pushOpenIntent.putExtra("push_open_rich_message", data.type);
        // For push id 7 the request code is 100007. FLAG_ONE_SHOT lets this pending intent be sent
        // only once.
        return PendingIntent.getService(context, (int) data.id + 100000, pushOpenIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent createDismissIntent(PushData data) {

        // The target is AudioPlayerListener by explicit component, and the action travels in the
        // PLAYER_ACTION extra that the listener reads. For push id 7 the request code below is
        // 32420.
        Intent intent = new Intent(context, AudioPlayerListener.class);
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA", data);
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
                "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        // This extra sends AudioPlayerListener to its cancel-by-id branch, so it cancels only this
        // push's notification and enqueues no player release.
        intent.putExtra(richPushKey, richPushKey);
        // Each push's dismiss intent uses request code 32413 offset by the push id, with no flags.
        // Extras are not part of PendingIntent matching, so the request code keeps pushes apart.
        return PendingIntent.getBroadcast(context, 32413 + (int) data.id, intent, 0);
    }


    /**
     * Maps the type to a key: image gives "com.mapp.IMAGE", video and gif give the rich-push key,
     * and any other type gives an empty string. These comparisons are case-sensitive, unlike the
     * check in buildPictureNotification.
     */
    private String getRichActionKey(PushData data) {

        String actionKey = "";

        if (data.type.equals(RichType.IMAGE.getValue())) {
            actionKey = "com.mapp.IMAGE";
        } else if (data.type.equals(RichType.VIDEO.getValue())) {
            actionKey = richPushKey;
        } else if (data.type.equals(RichType.GIF.getValue())) {
            actionKey = richPushKey;
        }
        return actionKey;
    }


    /**
     * Sets the dismiss action both as the intent action and as the PLAYER_ACTION extra that
     * AudioPlayerListener reads; no push data is attached.
     */
    private void prepareDismissIntent() {

        Intent intent = new Intent(context, AudioPlayerListener.class);
        intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
                "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");

    }
}
