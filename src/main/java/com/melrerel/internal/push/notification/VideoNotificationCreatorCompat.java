/*
 * Builds notifications for rich media pushes. createNotification returns a plain big-text
 * notification at once. createAssignNotification loads the push's media URL as a bitmap with Glide
 * and hands the picture notification built by createRichNotification, or null on failure, to the
 * callback. For non-image types the picture notification gets Play and Turn off buttons. Both are
 * service PendingIntents to PushOpenIntentService and differ by the button_click extra, action and
 * request code. Button labels come from a stored button category when it holds at least two
 * buttons.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.push.PushOpenIntentService;
import com.melrerel.internal.push.RichType;
import com.melrerel.internal.push.buttons.category.Button;
import com.melrerel.internal.push.buttons.category.Category;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.util.Constants;
import com.melrerel.internal.util.Util;
import com.melrerel.push.PushData;
import com.melrerel.sdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

/**
 * Creating 'Video' notification
 */
public class VideoNotificationCreatorCompat extends BaseNotificationCreator {

    Logger devLog = LoggerFactory.getDevLogger();

    private final String activationURL = "com.mapp.RICH_PUSH";

    /**
     * Default button labels. They also identify the Play button inside a stored category and serve
     * as the button_click extra values.
     */
    public static final String PLAY = "Play";
    public static final String TURN_OFF = "Turn off";

    public VideoNotificationCreatorCompat(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushData pushData) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.getChennal(context, pushData.sound));

        builder.setContentTitle(helper.getTitle(pushData))
                .setSmallIcon(helper.getAppIcon())
                .setContentText(pushData.alert);
        // The large icon is set only when the helper supplies one.
        Bitmap largeIcon = helper.getLargeIcon();
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        builder.setSound(helper.getSoundResourceUri(pushData.sound));
        // Defaults are derived from the push's sound setting.
        builder.setDefaults(helper.getDefaults(pushData.sound));
        // Priority affects devices before Android 8; from Android 8 on, the channel's importance
        // governs.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(helper.getBigText(pushData));
        builder.setStyle(bigTextStyle);
        Notification notification = builder.build();
        // Overwrites the icon field of the built notification with the helper's notification icon.
        notification.icon = helper.getNotificationIcon();

        return notification;
    }

    @Override
    public void createAssignNotification(final PushData pushData, final NotificationCallback notificationCallback) {

        // The image loads asynchronously. The thumbnail request also loads a copy at one tenth of the
        // size; it has no listener, so onResourceReady runs only for the full-size image.
        Glide.with(context)
                .asBitmap()
                .thumbnail(Glide.with(context).asBitmap().load(pushData.iosApxMedia).apply(RequestOptions.sizeMultiplierOf(0.1f)))
                .load(pushData.iosApxMedia)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Null signals that no rich notification could be built, so the callback
                        // must accept null.
                        notificationCallback.onNotificationCreated(null);
                        // Returning false lets Glide also report the failure to the request's
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // A notification is created for the full-size resource.
                        // Returning false lets Glide still deliver every resource to its target.
                        notificationCallback.onNotificationCreated(createRichNotification(pushData, resource));
                        return false;
                    }
                }).submit();
    }

    private Notification createRichNotification(PushData pushData, Bitmap bitmap) {

        // Same base fields as createNotification, but the large icon is always the loaded bitmap
        // and tapping cancels the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.getChennal(context, pushData.sound));

        builder.setContentTitle(helper.getTitle(pushData))
                .setSmallIcon(helper.getAppIcon())
                .setContentText(pushData.alert);
        builder.setSound(helper.getSoundResourceUri(pushData.sound));
        builder.setDefaults(helper.getDefaults(pushData.sound));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setLargeIcon(bitmap);
        builder.setAutoCancel(true);


        // The defaults stay in place when no category exists or it has fewer than two buttons.
        String finalStringPlayButton = PLAY;
        String finalStringTurnOffButton = TURN_OFF;

        Category category = Util.getSpecificButton(context);
        if (category != null) {
            List<Button> buttonList = category.getButtons();
            if (buttonList.size() >= 2) {
                Button bPlay = buttonList.get(0);
                Button bTurnOff = buttonList.get(1);
                // The category's button order is not fixed. If the first button's base title is
                // Play (case ignored), it labels Play; otherwise the two are swapped. For example,
                // buttons [Turn off, Play] take the Play label from the second button. Labels are
                // localised with pushData.language.
                if (bPlay.getTitle().equalsIgnoreCase(PLAY)) {
                    finalStringPlayButton = bPlay.getTitle(pushData.language);
                    finalStringTurnOffButton = bTurnOff.getTitle(pushData.language);
                } else {
                    finalStringPlayButton = bTurnOff.getTitle(pushData.language);
                    finalStringTurnOffButton = bPlay.getTitle(pushData.language);
                }
            }
        }

        // Buttons are added only when the type is present and is not image; a null type gets no
        // buttons.
        if (pushData.type != null && !pushData.type.equalsIgnoreCase(RichType.IMAGE.getValue())) {
            builder.addAction(R.drawable.ic_play_arrow_white_24dp, finalStringPlayButton, createPendingIntent(pushData, context));
            builder.addAction(R.drawable.ic_close_white_24dp, finalStringTurnOffButton, getPushDismissedIntent(pushData));
        }

        // Clearing bigLargeIcon hides the large icon in expanded view, so the bitmap shows once,
        // as the big picture.
        builder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .bigLargeIcon((Bitmap) null));

        // Zero means no colour is configured, so the system default accent is kept.
        int color = helper.getMetaColor();
        if (color != 0)
            builder.setColor(color);

        Notification notification = builder.build();

        return notification;
    }

    /**
     * Create {@link PushOpenIntentService} pending intent for the 'Play' button
     *
     * @param pushData - the pushData data
     * @param context  - the application context
     * @return the {@link PushOpenIntentService} pending intent
     */
    private PendingIntent createPendingIntent(PushData pushData, Context context) {
        // The service receives the push and its type; button_click tells it which button was
        // pressed.
        Intent intent = new Intent(context, PushOpenIntentService.class);
        intent.putExtra("push_message_data", pushData);
        intent.putExtra("push_open_rich_message", pushData.type);
        intent.putExtra("button_click", PLAY);
        // The request code is the push id truncated to int. FLAG_ONE_SHOT lets this intent be sent
        // only once. Android 12 and above require an explicit mutability flag.
        int flags = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getService(context, (int) pushData.id, intent, flags);
    }

    /**
     * Create {@link PushOpenIntentService} pending intent for the 'Turn off' button
     *
     * @param pushData - the pushData data
     * @return the {@link PushOpenIntentService} pending intent
     */
    private PendingIntent getPushDismissedIntent(PushData pushData) {

        Intent intent = new Intent(context, PushOpenIntentService.class);
        intent.putExtra("push_message_data", pushData);
        intent.putExtra("push_open_rich_message", pushData.type);
        intent.putExtra("button_click", TURN_OFF);
        intent.setAction(TURN_OFF);

        // Play and Turn off target the same service; Turn off carries its own action so it never
        // matches a Play intent. Its request code is id minus one.
        int flags = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // For example, a push with id 500 gives Play request code 500 and Turn off 499.
        return PendingIntent.getService(context, (int) pushData.id - 1, intent, flags);
    }

    /**
     * Returns a sender string for the image, video and gif types and an empty string for any other
     * type; video and gif map to the same value.
     */
    private String getSender(PushData pushData) {

        String sender = "";

        if (pushData.type.equals(RichType.IMAGE.getValue())) {
            sender = "com.mapp.IMAGE";
        } else if (pushData.type.equals(RichType.VIDEO.getValue())) {
            sender = "com.mapp.RICH_PUSH";
        } else if (pushData.type.equals(RichType.GIF.getValue())) {
            sender = "com.mapp.RICH_PUSH";
        }

        return sender;
    }

    /**
     * Build the intent that dismisses the audio player notification
     */
    private void releaseMediaPlayer() {
        Intent intent = new Intent(context, AudioPlayerListener.class);
        intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
                "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
    }
}
