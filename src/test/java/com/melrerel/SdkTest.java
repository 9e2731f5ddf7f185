package com.melrerel;

import android.app.Application;

import com.melrerel.example.RobolectricHost;
import com.melrerel.stub.BackendStub;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the SDK as a host app does, against the backend stand-in, and waits until the device is
 * registered. Tests reach the SDK through Melrerel.instance() and read what the backend got.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected static BackendStub backend;
    protected Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendStub.start();
            System.setProperty("melrerel.server.url", backend.baseUrl());
        }
    }

    @Before
    public void engage() {
        app = RuntimeEnvironment.getApplication();
        RobolectricHost.boot(app);
        Melrerel.engage(app, options());
        assertTrue("device registered", waitFor(() -> Melrerel.instance().isReady() && Melrerel.instance().isDeviceRegistered()));
    }

    /** The options the host passes to engage; tests may change them. */
    protected MelrerelOptions options() {
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = "test-sdk-key";
        options.googleProjectId = "test-project";
        options.appID = "test-app";
        options.tenantID = "test-tenant";
        options.cepURL = backend.baseUrl();
        return options;
    }

    protected static boolean waitFor(BooleanSupplier condition) {
        return RobolectricHost.waitFor(condition, 20000);
    }
}
