/*
 * Builds a basic notification (title, icons, sound, defaults) from PushData. createBuilder is a
 * protected hook: BigTextNotificationCreator calls super.createBuilder and adds priority and style
 * before building. The base createNotification builds the unmodified builder and then overrides
 * the icon on the result.
 */
package com.melrerel.internal.push.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.util.Constants;
import com.melrerel.push.PushData;

@Deprecated
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LegacyNotificationCreator extends BaseNotificationCreator {

	public LegacyNotificationCreator(Context context) {
		super(context);
	}

    /**
     * Returns the builder unbuilt, so subclasses can add options before calling build. Each call
     * creates a new builder, so callers can change it freely.
     */
    protected NotificationCompat.Builder createBuilder(PushData data) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.getChennal(context, data.sound));

        builder.setContentTitle(helper.getTitle(data))
                .setSmallIcon(helper.getAppIcon())
                .setContentText(data.alert);
        Bitmap bitmap = helper.getLargeIcon();
        // getLargeIcon may return null; in that case no large icon is set.
        if(bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        builder.setSound(helper.getSoundResourceUri(data.sound));
        builder.setDefaults(helper.getDefaults(data.sound));
        return builder;
    }

	@Override
	public Notification createNotification(PushData data) {
        // getNotification() is the older NotificationCompat.Builder name for build(). The icon is
        // then overwritten on the built object, which replaces the builder's small icon.
        Notification notification = createBuilder(data).getNotification();
        notification.icon = helper.getNotificationIcon();
        return notification;
	}

	@Override
	public void createAssignNotification(PushData data,
			NotificationCallback assignNotificationCallback) {

	}

}
