/*
 * Builds a push notification whose custom content comes from an app-supplied XML layout, filling
 * its title, alert text, current time and icon views by resource id. The Builder collects the
 * layout and view ids, and build() hands the Builder to the constructor, which copies them and
 * creates a NotificationCreatorHelper on the application context. createNotification fills a
 * RemoteViews from that layout and also sets the standard title, text, icons, sound, defaults,
 * accent color and priority on a NotificationCompat.Builder.
 */
package com.melrerel.push;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.push.notification.BaseNotificationCreator;
import com.melrerel.internal.util.Constants;

import java.text.DateFormat;
import java.util.Date;

public class CustomXmlLayoutNotificationCreator extends BaseNotificationCreator implements NotificationCreator {

    private final Context context;
    /**
     * Each id stays 0 when its Builder setter was never called, because int fields default to 0.
     */
    private final int layoutResId;
    private final int textResId;
    private final int iconResId;
    private final int timeResId;
    private final int titleResId;
    private NotificationCreatorHelper helper;

    public CustomXmlLayoutNotificationCreator(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.layoutResId = builder.layoutResId;
        this.titleResId = builder.titleResId;
        this.textResId = builder.textResId;
        this.timeResId = builder.timeResId;
        this.iconResId = builder.iconResId;
        this.helper  = new NotificationCreatorHelper(context);
    }

    public static class Builder {

        private final Context context;
        private int layoutResId;
        private int textResId;
        private int iconResId;
        private int titleResId;
        private int timeResId;

        public Builder(Context context) {
            // Keeps the application context rather than the caller's, so a creator built from an
            // Activity does not hold that Activity.
            this.context = context.getApplicationContext();
        }

        public Builder setLayoutResource(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setTitleResourceId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setTextResourceId(int textResId) {
            this.textResId = textResId;
            return this;
        }

        public Builder setTimeResourceId(int timeResId) {
            this.timeResId = timeResId;
            return this;
        }

        public Builder setIconResourceId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public NotificationCreator build() {
            return new CustomXmlLayoutNotificationCreator(this);
        }
    }

    private RemoteViews createRemoteViews(PushData pushData) {
        // The layout is named by package and resource id, so it must exist in this app's own
        // resources.
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutResId);
        view.setTextViewText(titleResId, helper.getTitle(pushData));
        view.setTextViewText(textResId, pushData.alert);
        // Read each time the views are built, in the default locale's SHORT style, for example
        // "3:07 PM" in US English.
        final String time = formatCurrentTime();
        view.setTextViewText(timeResId, time);
        // Shows the apx_large_icon drawable when present, otherwise the app icon chosen by
        // getAppIcon.
        view.setImageViewResource(iconResId,  helper.getLargeIconId());
        return view;
    }
    
    private String formatCurrentTime() {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
    }
    
	@Override
	public void createAssignNotification(PushData pushData, NotificationCallback callback) {
		
	}

	@Override
	public Notification createNotification(PushData pushData) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.getChennal(context, pushData.sound));
        RemoteViews remoteViews = createRemoteViews(pushData);

        // When the push has no title, getTitle falls back to the app label, which may be null.
        builder.setContentTitle(helper.getTitle(pushData))
                .setSmallIcon(helper.getNotificationIcon())
                .setContentText(pushData.alert);

        // Null when no apx_large_icon drawable exists, so the large icon is then left unset.
        final Bitmap largeIcon = helper.getLargeIcon();
        if(largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        
        final int metaColor = helper.getMetaColor();

        builder.setContent(remoteViews);
        builder.setSound(helper.getSoundResourceUri(pushData.sound));
        // Vibrate and lights are always on; DEFAULT_ALL is added when a sound name is given but no
        // raw resource matches it.
        builder.setDefaults(helper.getDefaults(pushData.sound));
        // 0 means no manifest color was found or its lookup failed, so no accent color is set.
        if (metaColor != 0) {
        	builder.setColor(metaColor);
        }
        builder.setPriority(Notification.PRIORITY_MAX);
        return builder.build();
	}
}
