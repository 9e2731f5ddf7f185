/*
 * Checks that the SDK start SdkTest runs before each test registers the device: its id reaches the
 * backend as the register request's key.
 */
package com.melrerel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EngageTest extends SdkTest {

    @Test
    public void engageRegistersTheDeviceAtTheBackend() {
        String deviceId = Melrerel.instance().getDeviceInfo().id;
        assertTrue(backend.deviceKeys().contains(deviceId));
        assertEquals(deviceId, backend.received("register").get(0).get("key").getAsString());
    }
}
