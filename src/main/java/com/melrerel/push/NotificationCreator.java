/*
 * Contract for turning a PushData into a Notification, plus a variant that takes a
 * NotificationCallback.
 */
package com.melrerel.push;

import android.app.Notification;

import com.melrerel.internal.push.NotificationCallback;

public interface NotificationCreator {

	void createAssignNotification(PushData pushData, NotificationCallback callback);
	Notification createNotification(PushData pushData);

}
