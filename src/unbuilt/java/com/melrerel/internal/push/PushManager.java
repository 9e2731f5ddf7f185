/*
 * Keeps push state for the SDK: enabled status and device come from DeviceManager, and the
 * notification creator starts as the factory's default and can be swapped for a rich one. Token
 * updates are queued on a single-thread executor and applied to DeviceManager only once it reports
 * initialized. Before that, each update is deferred to a Melrerel init listener that retries it
 * after a successful init. getNotificationCreator returns whichever creator was set last, default
 * or rich.
 */
package com.melrerel.internal.push;

import android.content.Context;

import com.melrerel.Melrerel;
import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.PushData;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushManager {

    private final Context context;
    private final DeviceManager deviceManager;
    private final NotificationCreatorFactory notificationCreatorFactory;
    /**
     * Not final: createRichNotificationCreator overwrites it, and nothing here restores the
     * default.
     */
    private NotificationCreator notificationCreator;
    private Melrerel.OnInitCompletedListener initListener;
    private final SdkConfig settings;

     private Logger logger = LoggerFactory.getLogger();
    private Logger traceLogger = LoggerFactory.getDevLogger();
    /**
     * Queued tasks run one at a time on one thread. Updates retried from an init listener run on
     * that listener's thread instead.
     */
    private final ExecutorService tokenExecutor = Executors.newSingleThreadExecutor();

    public PushManager(Context context,
                       DeviceManager deviceManager,
                       NotificationCreatorFactory notificationCreatorFactory, SdkConfig settings) {
        this.context = context;
        this.deviceManager = deviceManager;
        this.notificationCreatorFactory = notificationCreatorFactory;
        notificationCreator = notificationCreatorFactory.getDefaultNotificationCreator();
        traceLogger.d("Notification creator:", notificationCreator);
        this.settings = settings;

    }

    /**
     * Each call queues its work on a background thread, so calls return at once and token updates
     * run one after another in the order requested.
     */
    public void requestToken(final String token) {
        tokenExecutor.execute(new Runnable() {
            @Override
            public void run() {
                traceLogger.d("Trying to obtain push token");

                updateToken(token);
            }
        });
    }

    /**
     * If the library is absent at runtime, even resolving FirebaseInstanceId.class throws
     * NoClassDefFoundError, which is why that error is caught alongside ClassNotFoundException.
     */
    private boolean isFirebaseAvailable() {
        try {
            Class.forName(FirebaseInstanceId.class.getName());
            return true;
        } catch (NoClassDefFoundError e) {
            traceLogger.e(e);
        } catch (ClassNotFoundException e) {
            traceLogger.e(e);
        }
        return false;

    }

    public boolean isPushEnabled() {
        return deviceManager.isPushActive();
    }

    public Device getDevice() {
        return deviceManager.getDevice();
    }

    public void setPushEnabled(boolean enabled) {
        deviceManager.setPushEnabled(enabled);
    }

    /**
     * A deferred token comes back through this method, so isInitialized is checked again rather
     * than the token being applied blindly.
     */
    private void updateToken(final String token) {
        if (deviceManager.isInitialized()) {
            logger.d("Push token updated");

            deviceManager.updatePushToken(token);
        } else {
            deferTokenUpdate(token);
        }
    }

    private void deferTokenUpdate(final String token) {
        // The field keeps only the latest deferred listener. Earlier ones stay registered with
        // Melrerel and still fire.
        initListener = new Melrerel.OnInitCompletedListener() {
            @Override
            public void onInitCompleted(boolean success, Exception e) {
                if (success) {
                    // If the device still isn't initialized here, another listener is registered
                    // and the token waits again.
                    updateToken(token);
                } else {
                    traceLogger.e("Can't update token", e.getMessage());
                }
            }
        };
        Melrerel.instance().addInitListener(initListener);
    }

    public NotificationCreator getNotificationCreator() {
        return notificationCreator;
    }

    /*
    * Replaces the current notification creator with a rich one for the given push message.
   */

    public NotificationCreator createRichNotificationCreator(PushData pushData) {
        // The new creator is what every later getNotificationCreator call returns, until it is
        // replaced again.
        NotificationCreator richNotificationBuilder = notificationCreatorFactory.getRichNotificationCreator(pushData);
        notificationCreator = richNotificationBuilder;
        return richNotificationBuilder;
    }




}
