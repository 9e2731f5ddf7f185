package com.melrerel.internal.push.notification;

import android.content.Context;

import com.melrerel.push.NotificationCreator;
import com.melrerel.push.NotificationCreatorHelper;

/**
 * Base of the SDK's notification creators: the context they build with and a helper that
 * resolves title, icons, sound and color for a push.
 */
public abstract class BaseNotificationCreator implements NotificationCreator {

    protected final Context context;
    protected final NotificationCreatorHelper helper;

    public BaseNotificationCreator(Context context) {
        this.context = context;
        this.helper = new NotificationCreatorHelper(context);
    }
}
