/*
 * Hands a new FCM token straight to the messaging service, then checks through the backend's
 * device record that the token is stored, that push becomes enabled and that pushToken_bk is
 * empty.
 */
package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrerel.Melrerel;
import com.melrerel.push.fcm.MappMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A new FCM token goes to the server and enables push. */
public class PushTokenTest extends PushSdkTest {

    @Test
    public void newTokenReachesTheServerAndEnablesPush() {
        String device = Melrerel.instance().getDeviceInfo().id;
        MappMessagingService service = Robolectric.setupService(MappMessagingService.class);

        // The upload happens asynchronously, so the checks below wait for it.
        service.onNewToken("fcm-token-1");

        assertTrue("token on the server", waitFor(() -> "fcm-token-1".equals(backend.device(device).get("pushToken").getAsString())));
        assertTrue(waitFor(() -> Melrerel.instance().isPushEnabled()));
        assertEquals("", backend.device(device).get("pushToken_bk").getAsString());
    }
}
