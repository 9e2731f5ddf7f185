package com.melrerel.internal.push.notification;

import android.content.Context;
import androidx.core.app.NotificationCompat;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.RichType;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.PushData;

/**
 * A factory for a set of default notification creators ({@link NotificationCreator} instances).
 */
public class DefaultNotificationCreatorFactory implements NotificationCreatorFactory {

    private static Logger logger = LoggerFactory.getDevLogger();
    private final Context context;
    private final NotificationCreator defaultCreator;

    /**
     * A creator supplied in the Configuration takes precedence. Otherwise one is built here once and
     * reused for every push. config must not be null.
     */
    public DefaultNotificationCreatorFactory(Context context, Configuration config) {
        this.context = context;
        if (config.customNotificationCreator != null) {
            defaultCreator = config.customNotificationCreator;
        } else {
            defaultCreator = createDefaultCreator();
        }
    }

	@Override
	public NotificationCreator getDefaultNotificationCreator() {
		return defaultCreator;
	}

	@Override
	public NotificationCreator getRichNotificationCreator(PushData data) {
		// data.type must not be null, or equals() throws. IMAGE, VIDEO and GIF get a
		// VideoNotificationCreatorCompat and MUSIC gets a MusicPlayerNotificationCreatorCompat. A new
		// instance is created on each call. Any other type falls back to the shared default creator.
		if(data.type.equals(RichType.IMAGE.getValue()))
			return new VideoNotificationCreatorCompat(context);
		if(data.type.equals(RichType.VIDEO.getValue()))
			return new VideoNotificationCreatorCompat(context);
		if(data.type.equals(RichType.GIF.getValue()))
			return new VideoNotificationCreatorCompat(context);
		if(data.type.equals(RichType.MUSIC.getValue()))
			return new MusicPlayerNotificationCreatorCompat(context);
		return getDefaultNotificationCreator();
	}

	/**
	 * Chooses StyledNotificationCreator when NotificationCompat can be loaded, and
	 * BigTextNotificationCreator otherwise.
	 */
	private NotificationCreator createDefaultCreator() {

        if (isNotificationCompatAvailable()) {
            return new StyledNotificationCreator(context);
        }
        return new BigTextNotificationCreator(context);
    }

    /**
     * Protected so subclasses can override the check. Evaluating NotificationCompat.class can
     * itself throw NoClassDefFoundError when the support library is missing, which is why that
     * Error is caught. ClassNotFoundException is the checked exception thrown by Class.forName.
     */
    protected boolean isNotificationCompatAvailable() {
        boolean notificationCompatAvailable = true;
        try {
            Class.forName(NotificationCompat.class.getName());
        } catch(NoClassDefFoundError noClassDefFoundErr) {
            logger.e("NotificationCompat not found", noClassDefFoundErr.getMessage());
            notificationCompatAvailable = false;
        } catch (ClassNotFoundException e) {
            logger.e("NotificationCompat not found", e.getMessage());
            notificationCompatAvailable = false;
        }

        if (notificationCompatAvailable){
            logger.e("NotificationCompat found");
        }

        return notificationCompatAvailable;
    }
}
