package com.melrerel.example;

import com.melrerel.Melrerel;
import com.melrerel.stub.BackendStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Boots the example host app under Robolectric against the backend stand-in and prints what the
 * SDK did: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootedExampleApplication.class)
public class ExampleHost {

    private static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.start();
        System.setProperty("melrerel.server.url", backend.baseUrl());
        System.out.println("backend stand-in at " + backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void run() {
        boolean ready = RobolectricHost.waitFor(() -> Melrerel.instance().isReady(), 30000);
        System.out.println("SDK engaged and ready: " + ready);
        boolean registered = RobolectricHost.waitFor(() -> Melrerel.instance().isDeviceRegistered(), 30000);
        System.out.println("device registered: " + registered + ", " + Melrerel.instance().getDeviceInfo());
        System.out.println("the backend holds devices " + backend.deviceKeys());
        if (!ready || !registered)
            throw new AssertionError("the SDK did not engage and register");
    }
}
