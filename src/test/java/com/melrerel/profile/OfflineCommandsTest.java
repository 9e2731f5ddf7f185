/*
 * Simulates losing the network through Robolectric's connectivity shadow, gives a tag and an
 * attribute, starts a second SDK instance while still offline, and checks that the backend gets
 * the commands only once the network is back. The ComponentCapture plugin set in options() exposes
 * each instance's services component, and the test uses its persistence manager to wait until the
 * command queue is on disk. The network callbacks are called by hand, so their order matters: the
 * first run's callbacks get onLost and are unregistered before the restart, and only the callbacks
 * still registered afterwards get onAvailable.
 */
package com.melrerel.profile;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.melrerel.Melrerel;
import com.melrerel.MelrerelOptions;
import com.melrerel.SdkTest;
import com.melrerel.internal.di.ServicesComponent;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.service.MelrerelServiceAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device commands given while the device has no network are kept in the persisted command queue,
 * also by the next instance of the SDK (the app started again), and go to the server once the
 * network is back.
 */
public class OfflineCommandsTest extends SdkTest {

    @Override
    protected MelrerelOptions options() {
        MelrerelOptions options = super.options();
        // The plugin is read through ComponentCapture.heldFor and ComponentCapture.component
        // below, and the restart waits for component to differ from the first one.
        options.plugins = Collections.singletonList(ComponentCapture.class);
        return options;
    }

    private JsonObject serverDevice() {
        return backend.device(Melrerel.instance().getDeviceInfo().id);
    }

    private boolean serverHas(String tag, String attribute) {
        JsonObject device = serverDevice();
        // Both must be present. Tags are matched as a substring of the JSON text, which cannot be
        // confused with other data because each tag carries a random UUID.
        return device.get("tags").toString().contains(tag) && device.getAsJsonObject("attributes").has(attribute);
    }

    @Test
    public void commandsGivenOfflineAreKeptAcrossARestartAndSentOnceOnline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        // Kept so the online state can be put back at the end; network is the object later passed
        // to onLost and onAvailable.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Network network = cm.getActiveNetwork();
        // A copy, so the set names only the first instance's callbacks and is not changed by the
        // unregistering or by callbacks registered after the restart.
        Set<ConnectivityManager.NetworkCallback> firstRun = new HashSet<>(connectivity.getNetworkCallbacks());
        // Waits for the first instance's component before any command is given, so that
        // firstComponent refers to it.
        assertTrue(waitFor(() -> ComponentCapture.heldFor(app)));
        ServicesComponent firstComponent = ComponentCapture.component;
        String tag = "offline-" + UUID.randomUUID();
        String attribute = "offline_" + UUID.randomUUID().toString().substring(0, 8);

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // After the shadow is switched to disconnected, the test reports the loss to each
        // first-run callback itself.
        firstRun.forEach(callback -> callback.onLost(network));
        Melrerel.instance().addTag(tag);
        Melrerel.instance().setAttribute(attribute, "kept");
        AtomicBoolean passed = new AtomicBoolean();
        Melrerel.instance().addInitListener((success, error) -> passed.set(true)); // queued behind the commands
        assertTrue(waitFor(passed::get));
        // Waits until the queue has gone through persistence, so the restart finds it on disk,
        // while the server must still lack both values.
        assertTrue("queue written", waitFor(persisted(firstComponent.getPersistenceManager())));
        assertFalse(serverHas(tag, attribute));

        // The app starts again, still offline: its first instance is gone with its network callbacks.
        firstRun.forEach(cm::unregisterNetworkCallback);
        // Taken before engage so that the wait below can tell the new adapter from the old one.
        MelrerelServiceAdapter firstAdapter = MelrerelServiceAdapter.getInstance();
        Melrerel.engage(app, options());
        assertTrue(waitFor(() -> MelrerelServiceAdapter.getInstance() != firstAdapter && Melrerel.instance().isReady()
                && ComponentCapture.component != firstComponent));
        // The tag given offline is already known to the new instance before any network is back.
        assertTrue(Melrerel.instance().getTags().contains(tag));
        assertTrue(waitFor(persisted(ComponentCapture.component.getPersistenceManager())));
        assertFalse(serverHas(tag, attribute));

        // Only the second instance's callbacks are still registered, so a send after onAvailable
        // must come from the restarted SDK working through the kept queue.
        connectivity.setActiveNetworkInfo(online);
        connectivity.getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
        assertTrue("sent once online", waitFor(() -> serverHas(tag, attribute)));
    }

    /** Passes once the persistence has done all it was given for the command queue before. */
    private static java.util.function.BooleanSupplier persisted(Persistence persistence) {
        AtomicBoolean done = new AtomicBoolean();
        // Both outcomes end the wait; the loaded value itself is never looked at.
        persistence.load("DeviceCommandQueue", Object.class, new Persistence.PersistenceLoadListener<Object>() {
            @Override
            public void onLoadFinished(Object data) {
                done.set(true);
            }

            @Override
            public void onLoadFailed(Exception e) {
                done.set(true);
            }
        });
        return done::get;
    }
}
