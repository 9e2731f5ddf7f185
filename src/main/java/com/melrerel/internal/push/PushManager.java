/*
 * Handles push settings, token updates and notification creators for one Context. The push-enabled
 * flag and the device come from DeviceManager, and notification creators come from
 * NotificationCreatorFactory. A new token is passed to a single-thread executor. It is stored on
 * the device at once if the device is initialized; otherwise it waits for an init listener
 * registered with Melrerel to report success. The default notification creator is fetched once in
 * the constructor, while rich creators are requested from the factory for each push.
 */
package com.melrerel.internal.push;

import android.content.Context;

import com.melrerel.Melrerel;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.PushData;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is the internal implementation of the push functions
 */
public class PushManager {

    private final Context context;
    private final DeviceManager deviceManager;
    /**
     * Set once in the constructor and returned unchanged by the no-argument
     * getNotificationCreator.
     */
    private NotificationCreator notificationCreator;
    private Logger log = LoggerFactory.getLogger();
    private Logger devLog = LoggerFactory.getDevLogger();
    private final Configuration configuration;
    private final NotificationCreatorFactory notificationCreatorFactory;
    /**
     * Holds only the most recent init listener; each call to waitForDeviceInitalization replaces
     * the reference.
     */
    private Melrerel.OnInitCompletedListener queryReadyListener;
    private final ExecutorService tokenExecutor = Executors.newSingleThreadExecutor();

    public PushManager(Context context, DeviceManager deviceManager, NotificationCreatorFactory notificationCreatorFactory,
                       Configuration configuration) {
        this.context = context;
        this.deviceManager = deviceManager;
        this.notificationCreatorFactory = notificationCreatorFactory;
        // The default creator, used for every push without a rich type.
        notificationCreator = notificationCreatorFactory.getDefaultNotificationCreator();
        devLog.d("Notification creator:",notificationCreator);
        this.configuration = configuration;
    }

    /**
     * Each call queues its work on a background thread, so the caller never waits for device
     * initialisation and token updates run one after another in the order requested.
     */
    public void updateToken(final String token) {
        tokenExecutor.execute(new Runnable() {

            @Override
            public void run() {
                devLog.d("Trying to obtain push token");
                updateTokenIfNeeded(token);
            }
        });
    }

    @SuppressWarnings("boxing")
    private boolean isGcmPlayServicesAvailable() {
        try {
            final String name = FirebaseInstanceId.class.getName();
            Class.forName(name);
            return true;
        } catch (NoClassDefFoundError e) {
            devLog.e(e);
            return false;
        } catch (ClassNotFoundException e) {
            devLog.e(e);
            return false;
        }
    }

    public boolean isPushEnabled() {
        return deviceManager.isPushEnabled();
    }

    public Device getDevice() {
        return deviceManager.getDevice();
    }

    public void setPushEnabled(boolean enableGcm) {
        deviceManager.setPushEnabled(enableGcm);
    }

    /**
     * If the device is not ready, the token goes to waitForDeviceInitalization. Its listener calls
     * this method again on whatever thread delivers onInitCompleted, not on tokenExecutor.
     */
    private void updateTokenIfNeeded(final String token) {
        if(deviceManager.isInitialized()) {
            log.d("Push token updated");
            deviceManager.setPushToken(token);
        } else {
            waitForDeviceInitalization(token);
        }
    }

    private void waitForDeviceInitalization(final String token) {
        queryReadyListener = new Melrerel.OnInitCompletedListener() {
            @Override
            public void onInitCompleted(boolean successful, Exception e) {
                // On success the token is stored by re-entering updateTokenIfNeeded. On failure
                // the token is dropped after logging, and nothing here tries again.
                if(successful) {
                    updateTokenIfNeeded(token);
                } else {
                    devLog.e("Can't update token", e.getMessage());
                }
            }
        };
        Melrerel.instance().addInitListener(queryReadyListener);
    }

    public NotificationCreator getNotificationCreator() {
        return notificationCreator;
    }

    /**
     * Unlike the no-argument version, this asks the factory on every call, so the creator can
     * depend on this push's data.
     */
    public NotificationCreator getNotificationCreator(PushData data) {
        return notificationCreatorFactory.getRichNotificationCreator(data);
    }


}
