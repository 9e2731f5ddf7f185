/*
 * Builds one notification per PushData with NotificationCompat.Builder. Title, small and large
 * icons, sound and defaults come from the helper inherited from BaseNotificationCreator. The
 * notification is given maximum priority and a big-text style. A fresh builder is made on every
 * call, so nothing carries over between pushes.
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

public class BasicNotificationCreator extends BaseNotificationCreator {

    Logger logger = LoggerFactory.getDevLogger();

    public BasicNotificationCreator(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushData data) {

        NotificationCompat.Builder builder;

        // The channel is picked through Constants.getChennal from the context and data.sound, so
        // pushes with different sounds may be posted to different channels.
        builder = new NotificationCompat.Builder(context, Constants.getChennal(context, data.sound));


        builder.setContentTitle(helper.getTitle(data))
                .setSmallIcon(helper.getAppIcon())
                .setContentText(data.alert);

        Bitmap bitmap = helper.getLargeIcon();

        // getLargeIcon may return null. Skipping the setter in that case leaves the builder
        // without a large icon instead of passing null in.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        builder.setSound(helper.getSoundResourceUri(data.sound));

        builder.setDefaults(helper.getDefaults(data.sound));

        //Jelly bean(API 16) and up only
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(helper.getBigText(data));
        builder.setStyle(bigTextStyle);

        Notification notification = builder.build();
        // Assigned on the built object after build(), so this icon replaces the small icon that
        // was set on the builder.
        notification.icon = helper.getNotificationIcon();

        return notification;
    }

    @Override
    public void createAssignNotification(PushData data, NotificationCallback assignNotificationCallback) {

    }
}
