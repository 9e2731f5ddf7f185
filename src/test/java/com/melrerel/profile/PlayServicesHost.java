// Stand-in of what Google Play services gives a real host app: an FCM token in the Instance ID store
// (as Play services leaves it there before FCM calls onNewToken), for the app's default FirebaseApp
// (the example app's, ExampleManifest). Test code, not the SDK.
package com.melrerel.profile;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melrerel.example.ExampleManifest;

import org.json.JSONException;
import org.json.JSONObject;

final class PlayServicesHost {

    private PlayServicesHost() {
    }

    /** The app's Firebase set-up (as the example declares it) and the token Play services handed out. */
    static void start(Application app, String token) throws PackageManager.NameNotFoundException, JSONException {
        ExampleManifest.firebase(app);
        FirebaseInstanceId.getInstance(); // opens its token store
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        JSONObject stored = new JSONObject()
                .put("token", token)
                .put("appVersion", String.valueOf(versionCode))
                .put("timestamp", System.currentTimeMillis());
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + ExampleManifest.SENDER_ID + "|*", stored.toString()).commit();
    }

    static void stop() {
        FirebaseApp.getInstance().delete();
    }
}
