package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrerel.Melrerel;

import org.junit.Test;

/** Silent pushes reach the app or the SDK and show nothing. */
public class PushSilentTest extends PushSdkTest {

    @Test
    public void silentPushReachesTheAppAndShowsNothing() {
        receive("p", "4301", "alert", "not for the eye", "content_available", "true", "silent_data", "sync");

        assertTrue(waitFor(() -> appEvents(4301).contains("silent 4301")));
        settle();
        assertEquals(0, notifications().size());
        assertEquals(0, badgeCount());
    }

    @Test
    public void silentAliasPushSetsTheAlias() {
        // The server set the alias; its silent push tells the device.
        receive("p", "4302", "content_available", "true", "silent_type", "sys_set_alias", "silent_data", "silent-alias");

        assertTrue(waitFor(() -> "silent-alias".equals(Melrerel.instance().getAlias())));
        settle();
        assertEquals("the SDK's own push is not the app's", 0, appEvents(4302).size());
        assertEquals(0, notifications().size());
    }
}
