package com.melrerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.melrerel.internal.service.MelrerelService;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * What the Android system does for the host app and Robolectric does not: a device id, the bound
 * SDK service, and time for the main thread to run what was posted to it.
 */
public final class RobolectricHost {

    private RobolectricHost() {
    }

    /** Gives the device its id and the app its version name, and lets bindService reach a created MelrerelService. */
    public static void boot(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        MelrerelService service = Robolectric.setupService(MelrerelService.class);
        ComponentName name = new ComponentName(app, MelrerelService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, MelrerelService.class)));
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
