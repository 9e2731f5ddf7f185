package com.melrerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * What the example app's manifest declares, merged with its libraries' manifests, as the system
 * reads it when the app starts. Done in code, because Robolectric reads the SDK's manifest: the
 * app's icon and launcher activity, the Firebase components and the google-services values that
 * Firebase's start-up provider initialises the default FirebaseApp with, and work-runtime's
 * start-up provider, which starts WorkManager.
 */
public final class ExampleManifest {

    /** The sender id of the app's google-services values. */
    public static final String SENDER_ID = "123456789012";

    private ExampleManifest() {
    }

    /** Everything the manifest declares, before the app's onCreate runs. */
    public static void declare(Application app) {
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        launcher(app);
        firebase(app);
        workManager(app);
    }

    /** The launcher activity, MainActivity. */
    public static ComponentName launcher(Application app) {
        ComponentName main = new ComponentName(app, MainActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /**
     * The Firebase components that firebase-iid and firebase-installations declare, and the default
     * FirebaseApp with the google-services values. firebase-messaging's registrar is left out: it
     * needs the datatransport library, which the build does not have.
     */
    public static void firebase(Application app) {
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = app.getPackageName();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.applicationInfo = app.getApplicationInfo();
        discovery.metaData = new Bundle();
        discovery.metaData.putString("com.google.firebase.components:com.google.firebase.iid.Registrar",
                "com.google.firebase.components.ComponentRegistrar");
        discovery.metaData.putString("com.google.firebase.components:com.google.firebase.installations.FirebaseInstallationsRegistrar",
                "com.google.firebase.components.ComponentRegistrar");
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:" + SENDER_ID + ":android:0123456789abcdef")
                .setProjectId("example-project")
                .setApiKey("AIzaSyB0123456789abcdefghijklmnopqrstuv")
                .setGcmSenderId(SENDER_ID)
                .build());
    }

    /**
     * WorkManager with the default configuration, as work-runtime's start-up provider starts it.
     * Set anew for each app, because Robolectric starts each test's app in the same process.
     */
    public static void workManager(Application app) {
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), false));
    }
}
