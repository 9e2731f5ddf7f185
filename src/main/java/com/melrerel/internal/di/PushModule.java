/*
 * Declares two @Singleton Dagger bindings for push handling. A DefaultNotificationCreatorFactory
 * is built from a Context and a Configuration. That factory, with a DeviceManager, is then passed
 * into PushManager, so the manager uses the same creator factory instance that the component
 * exposes.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.push.notification.DefaultNotificationCreatorFactory;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * A DI Module for Push Manager
 *
 */
@Module
public class PushModule {

    @Singleton
    @Provides
    public PushManager providesPushManager(Context context, DeviceManager deviceManager,
                                    NotificationCreatorFactory notificationCreatorFactory,
                                    Configuration configuration) {
        // The notificationCreatorFactory argument is the singleton from
        // providesNotificationCreatorFactory below.
        return new PushManager(context, deviceManager, notificationCreatorFactory , configuration);
    }

    @Singleton
    @Provides
    public NotificationCreatorFactory providesNotificationCreatorFactory(Context context, Configuration configuration) {
        return new DefaultNotificationCreatorFactory(context, configuration);
    }
}
