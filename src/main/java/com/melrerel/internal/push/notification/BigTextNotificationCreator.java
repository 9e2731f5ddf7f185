/*
 * Adds maximum priority and a big-text style on top of the notification that
 * LegacyNotificationCreator builds. The subclass does this by overriding the protected
 * createBuilder hook. It then builds the notification and swaps in the helper's notification icon.
 */
package com.melrerel.internal.push.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.melrerel.push.PushData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BigTextNotificationCreator extends LegacyNotificationCreator {

    public BigTextNotificationCreator(Context context) {
        super(context);
    }

    @Override
    protected NotificationCompat.Builder createBuilder(PushData data) {
        // Reuses the parent's builder so that title, icons, sound and defaults stay identical to
        // the legacy notification; only priority and style are added here.
        NotificationCompat.Builder builder = super.createBuilder(data);

        //Jelly bean(API 16) and up only
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        addBigTextStyle(builder, data);
        return builder;
    }

    @Override
    public Notification createNotification(PushData data) {

        // This calls the overridden createBuilder, so the builder already carries maximum priority
        // and the big-text style when it is built.
        NotificationCompat.Builder builder = createBuilder(data);
        Notification notification = builder.build();
        // Replaces the small icon on the built Notification object directly.
        notification.icon = helper.getNotificationIcon();
        int color = helper.getMetaColor();
        if (color != 0) {
            builder.setColor(color);
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        return notification;
    }

    private void addBigTextStyle(NotificationCompat.Builder builder, PushData data) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(helper.getBigText(data));
        builder.setStyle(bigTextStyle);
    }
}
