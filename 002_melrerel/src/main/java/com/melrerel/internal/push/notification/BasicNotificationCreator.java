package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.util.NotificationChannelUtil;
import com.melrerel.push.PushData;

/**
 * Same steps as StyledNotificationCreator, but no accent color is applied.
 */
public class BasicNotificationCreator extends BaseNotification {

    Logger logger = LoggerFactory.getSilentLogger();

    public BasicNotificationCreator(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushData data) {

        NotificationCompat.Builder builder;

        // The channel is picked from the push's sound, because from Android 8 on sound belongs to
        // the channel, not the notification.
        builder = new NotificationCompat.Builder(context, NotificationChannelUtil.getChannelId(context, data.sound));


        builder.setContentTitle(notificationHelper.getTitle(data))
                .setSmallIcon(notificationHelper.getAppIcon())
                .setContentText(data.alert);

        Bitmap bitmap = notificationHelper.getLargeIcon();

        // The large icon is optional. When it is null it is left unset.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        builder.setSound(notificationHelper.getSoundResourceUri(data.sound));

        // The default flags depend on the push's sound, so they are derived together with the
        // sound URI set just above.
        builder.setDefaults(notificationHelper.getDefaults(data.sound));

        //Jelly bean(API 16) and up only
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationHelper.getBigText(data));
        builder.setStyle(bigTextStyle);

        Notification notification = builder.build();
        // Set after build() so the built Notification uses the helper's notification icon rather
        // than the builder's small icon.
        notification.icon = notificationHelper.getNotificationIcon();

        return notification;
    }

    @Override
    public void createAssignNotification(PushData data, NotificationCallback assignNotificationCallback) {

    }
}
