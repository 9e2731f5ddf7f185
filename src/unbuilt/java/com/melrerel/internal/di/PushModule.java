/*
 * Declares the push-related objects for the injection graph. providePushManager constructs a
 * PushManager from its four inputs, and provideNotificationCreatorFactory supplies the
 * DefaultNotificationCreatorFactory that PushManager can receive. Both are marked @Singleton, so a
 * component that honours the scope keeps one of each.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.push.notification.DefaultNotificationCreatorFactory;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PushModule {
  @Singleton
  @Provides
  public PushManager providePushManager(Context context,
                                        DeviceManager deviceManager,
                                        NotificationCreatorFactory notificationCreatorFactory,
                                        SdkConfig application) {
    return new PushManager(context, deviceManager, notificationCreatorFactory, application);
  }

  @Singleton
  @Provides
  public NotificationCreatorFactory provideNotificationCreatorFactory(Context context, SdkConfig application) {
    // The return type is the NotificationCreatorFactory interface, so a different implementation
    // can be used by changing only this line.
    return new DefaultNotificationCreatorFactory(context, application);
  }
}
