package com.melrerel.example;

/**
 * The example app as Robolectric starts it: what the system gives a real app (device id, service
 * binding, what the app's manifest declares) is in place before the app's own onCreate engages the
 * SDK.
 */
public class BootedExampleApplication extends ExampleApplication {

    @Override
    public void onCreate() {
        RobolectricHost.boot(this);
        ExampleManifest.declare(this);
        super.onCreate();
    }
}
