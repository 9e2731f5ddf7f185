package com.melrerel.internal.push;

import android.app.Notification;

/**
 * Receives a notification that a creator builds asynchronously (e.g. after its image loaded);
 * null when it could not be built.
 */
public interface NotificationCallback {

    void onNotificationCreated(Notification notification);
}
