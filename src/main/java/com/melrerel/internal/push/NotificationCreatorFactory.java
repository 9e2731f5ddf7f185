package com.melrerel.internal.push;

import com.melrerel.push.NotificationCreator;
import com.melrerel.push.PushData;

/**
 * Supplies the notification creators PushManager hands out: one for plain pushes and one per
 * rich push, chosen by the push's type.
 */
public interface NotificationCreatorFactory {

    NotificationCreator getDefaultNotificationCreator();

    NotificationCreator getRichNotificationCreator(PushData data);
}
