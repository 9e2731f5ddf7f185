package com.melrerel.example;

import android.app.Application;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelOptions;

/**
 * The example host app: engages the SDK from onCreate, as an app does. The server it talks to is
 * the one the system property melrerel.server.url names (see ExampleHost).
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = "example-sdk-key";
        options.googleProjectId = "example-project";
        options.appID = "example-app";
        options.tenantID = "example-tenant";
        Melrerel.engage(this, options);
    }
}
