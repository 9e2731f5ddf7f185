/*
 * Builds one notification per PushData. DefaultNotificationCreatorFactory uses this class as its
 * default creator when the NotificationCompat class can be loaded. Title, icons, sound and
 * defaults come from the inherited helper, followed by maximum priority, an optional accent color
 * and a big-text style. A new builder is used on each call, so no state is shared between pushes.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.core.app.NotificationCompat;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.util.Constants;
import com.melrerel.push.PushData;

public class StyledNotificationCreator extends BaseNotificationCreator {

    Logger logger = LoggerFactory.getDevLogger();

    public StyledNotificationCreator(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushData data) {

        NotificationCompat.Builder builder;

        // The channel id comes from Constants.getChennal using data.sound, so the sound setting
        // decides which channel the notification lands in.
        builder = new NotificationCompat.Builder(context, Constants.getChennal(context, data.sound));

        builder.setContentTitle(helper.getTitle(data))
                .setSmallIcon(helper.getAppIcon())
                .setContentText(data.alert);

        Bitmap bitmap = helper.getLargeIcon();

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        builder.setSound(helper.getSoundResourceUri(data.sound));

        builder.setDefaults(helper.getDefaults(data.sound));

        //Jelly bean(API 16) and up only
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        int color = helper.getMetaColor();
        // A value of 0 from getMetaColor is treated as no color, leaving the system default. Any
        // nonzero ARGB value, e.g. 0xFF2196F3, is applied as the accent.
        if (color != 0) {
            builder.setColor(color);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(helper.getBigText(data));
        builder.setStyle(bigTextStyle);

        Notification notification = builder.build();
        // Set after build(), so this icon overrides the small icon given to the builder.
        notification.icon = helper.getNotificationIcon();

        return notification;
    }

    @Override
    public void createAssignNotification(PushData data, NotificationCallback assignNotificationCallback) {

    }
}
