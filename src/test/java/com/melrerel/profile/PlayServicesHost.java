// Stand-in of what Google Play services and the google-services setup give a real host app: an
// initialised default FirebaseApp with its Instance ID components, and an FCM token in the Instance
// ID store (as Play services leaves it there before FCM calls onNewToken). Test code, not the SDK.
package com.melrerel.profile;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

final class PlayServicesHost {

    static final String SENDER_ID = "123456789012";

    private PlayServicesHost() {
    }

    /** Initialises Firebase for the app and stores the token Play services handed out. */
    static void start(Application app, String token) throws PackageManager.NameNotFoundException, JSONException {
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
                .setProjectId("test-project")
                .setApiKey("AIzaSyB0123456789abcdefghijklmnopqrstuv")
                .setGcmSenderId(SENDER_ID)
                .build());
        FirebaseInstanceId.getInstance(); // opens its token store
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        JSONObject stored = new JSONObject()
                .put("token", token)
                .put("appVersion", String.valueOf(versionCode))
                .put("timestamp", System.currentTimeMillis());
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + SENDER_ID + "|*", stored.toString()).commit();
    }

    static void stop() {
        FirebaseApp.getInstance().delete();
    }
}
