// Test stand-in of Google Play services location (no Play services app answers under Robolectric); test code, not the SDK.
package com.melrerel.geo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Test stand-in for Google Play services location, which has no app answering under Robolectric.
 * Robolectric shadows of LocationServices and GoogleApiClient.Builder hand the SDK a
 * GeofencingClient and a FusedLocationProviderClient that keep what the SDK asks for and answer at
 * once, as Play services on a device with a location fix does; a transition is sent the way Play
 * services sends it: through the PendingIntent the SDK handed over, with the event's extras.
 */
public final class PlayServicesStandIn {

    /** One addGeofences call. */
    public static final class Added {
        /**
         * The request the SDK passed, kept whole so tests can read its geofences, radius and
         * initial trigger.
         */
        public final GeofencingRequest request;
        /**
         * The PendingIntent the SDK handed over; sendTransition sends through it, and stop checks
         * compare removals with it.
         */
        public final PendingIntent pendingIntent;

        Added(GeofencingRequest request, PendingIntent pendingIntent) {
            this.request = request;
            this.pendingIntent = pendingIntent;
        }

        /**
         * Request ids of this call's geofences, in request order.
         */
        public List<String> ids() {
            List<String> ids = new ArrayList<>();
            for (Geofence g : request.getGeofences()) ids.add(g.getRequestId());
            return ids;
        }
    }

    /**
     * One entry per successful addGeofences call; a call failed through addFailure adds nothing.
     * Copy-on-write lists let SDK threads append while the test thread iterates.
     */
    public static final List<Added> added = new CopyOnWriteArrayList<>();
    /** removeGeofences arguments: a List of request ids or a PendingIntent. */
    public static final List<Object> removed = new CopyOnWriteArrayList<>();
    /**
     * PendingIntents passed to requestLocationUpdates; requests made with a callback instead are
     * not recorded.
     */
    public static final List<PendingIntent> locationUpdates = new CopyOnWriteArrayList<>();
    /**
     * PendingIntents passed to removeLocationUpdates; tests compare this list with locationUpdates
     * to see every request undone.
     */
    public static final List<PendingIntent> locationUpdatesRemoved = new CopyOnWriteArrayList<>();
    /** The fix the fused provider answers with (null: none known). */
    public static volatile Location location;
    /** When set, addGeofences fails with it. */
    public static volatile Exception addFailure;

    private PlayServicesStandIn() {
    }

    /**
     * All records are static, so without this call before each test, calls from earlier tests
     * would leak in. It also sets the Berlin fix (52.52, 13.40, inside the BERLIN region) and lets
     * adds succeed again.
     */
    public static void reset() {
        added.clear();
        removed.clear();
        locationUpdates.clear();
        locationUpdatesRemoved.clear();
        location = location(52.52, 13.40);
        addFailure = null;
    }

    /**
     * A fused-provider fix at the given point, 10 m accurate and stamped with the current time.
     */
    public static Location location(double lat, double lng) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** All geofence ids requested so far, in order. */
    public static List<String> addedIds() {
        // Flattened across calls in order: a start adding 42 and 43, then a refetch adding 44,
        // gives [42, 43, 44].
        List<String> ids = new ArrayList<>();
        for (Added a : added) ids.addAll(a.ids());
        return ids;
    }

    /**
     * First match in call order; throws AssertionError so that a test fails when no geofence was
     * requested for the id.
     */
    public static Geofence addedGeofence(String id) {
        for (Added a : added)
            for (Geofence g : a.request.getGeofences())
                if (g.getRequestId().equals(id)) return g;
        throw new AssertionError("no geofence requested for " + id);
    }

    /**
     * Sends a transition as Play services does: the PendingIntent of the addGeofences call that
     * holds the geofence, filled in with the transition, the triggering geofence (parcelled) and
     * the triggering location.
     */
    public static void sendTransition(Context context, String id, int transition, Location where) throws PendingIntent.CanceledException {
        // Calls are searched in order, and the method returns after the first send, so the
        // transition goes out once even if several calls hold the id.
        for (Added a : added) {
            for (Geofence g : a.request.getGeofences()) {
                if (g.getRequestId().equals(id)) {
                    // Android merges the fill-in extras only into a mutable PendingIntent, so the
                    // receiver sees the event only if the SDK made its geofence intent mutable.
                    a.pendingIntent.send(context, 0, transitionIntent(g, transition, where));
                    return;
                }
            }
        }
        // Reached only when no recorded call holds the id, for example after added was cleared.
        throw new AssertionError("no geofence requested for " + id);
    }

    /** The extras Play services puts on a geofence transition (read by GeofencingEvent.fromIntent). */
    public static Intent transitionIntent(Geofence geofence, int transition, Location where) {
        // The geofence travels as marshalled parcel bytes inside a list, the form
        // GeofencingEvent.fromIntent unparcels; the cast requires the built geofence to be
        // Parcelable.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        // The marshalled bytes are a copy, so recycling the parcel afterwards leaves them intact.
        parcel.recycle();
        Intent intent = new Intent();
        // These are the extra keys GeofencingEvent.fromIntent reads the transition, geofence list
        // and location from.
        intent.putExtra("com.google.android.location.intent.extra.transition", transition);
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", list);
        intent.putExtra("com.google.android.location.intent.extra.triggering_location", where);
        return intent;
    }

    /**
     * A dynamic proxy implements the GeofencingClient interface. Only addGeofences and
     * removeGeofences are answered, each with an already-completed Task, as if Play services
     * replied at once.
     */
    private static GeofencingClient geofencingClient() {
        return (GeofencingClient) Proxy.newProxyInstance(GeofencingClient.class.getClassLoader(),
                new Class<?>[]{GeofencingClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addGeofences":
                            // With addFailure set, the call fails and nothing is recorded, so
                            // refused regions never show up in added.
                            if (addFailure != null) return Tasks.forException(addFailure);
                            added.add(new Added((GeofencingRequest) args[0], (PendingIntent) args[1]));
                            return Tasks.forResult(null);
                        case "removeGeofences":
                            // Both overloads land here: args[0] is either a List of request ids or
                            // a PendingIntent, and it is stored as given.
                            removed.add(args[0]);
                            return Tasks.forResult(null);
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
    }

    private static FusedLocationProviderClient fusedLocationProviderClient() {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Both fix queries answer with the current location field, which is null
                        // when no fix is known.
                        case "getCurrentLocation":
                        case "getLastLocation":
                            return Tasks.forResult(location);
                        case "requestLocationUpdates":
                            // In the PendingIntent overload, args[1] is the PendingIntent; the
                            // callback overload passes the instanceof check and is not recorded.
                            if (args[1] instanceof PendingIntent) locationUpdates.add((PendingIntent) args[1]);
                            return Tasks.forResult(null);
                        case "removeLocationUpdates":
                            // Only the PendingIntent overload of the removal is recorded,
                            // mirroring what requestLocationUpdates keeps.
                            if (args[0] instanceof PendingIntent) locationUpdatesRemoved.add((PendingIntent) args[0]);
                            return Tasks.forResult(null);
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
    }

    /**
     * Object methods on a proxy arrive here. Identity equality and hash let the client be stored
     * and compared, and any other method throws UnsupportedOperationException, so an unplanned SDK
     * call fails the test.
     */
    private static Object objectMethod(Object proxy, String name, Object[] args) {
        switch (name) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "PlayServicesStandIn client";
            default: throw new UnsupportedOperationException(name);
        }
    }

    /**
     * Robolectric swaps in these static factories for LocationServices because GeoTest lists this
     * class among its shadows; each call gets a fresh proxy over the same static records.
     */
    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static GeofencingClient getGeofencingClient(Context context) {
            return geofencingClient();
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return fusedLocationProviderClient();
        }
    }

    /** GoogleApiClient.Builder.build() gives a client that is connected to Play services. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowGoogleApiClientBuilder {
        /**
         * Every GoogleApiClient the SDK builds is this connected one, so connection checks succeed
         * at once.
         */
        @Implementation
        protected GoogleApiClient build() {
            return new ConnectedClient();
        }
    }

    /**
     * Always connected: connect calls and connection checks succeed, and registering callbacks
     * does nothing and is never reported as registered. Only clearDefaultAccountAndReconnect
     * throws.
     */
    static final class ConnectedClient extends GoogleApiClient {
        @NonNull @Override public ConnectionResult blockingConnect() { return ConnectionResult.RESULT_SUCCESS; }
        @NonNull @Override public ConnectionResult blockingConnect(long timeout, @NonNull TimeUnit unit) { return ConnectionResult.RESULT_SUCCESS; }
        @NonNull @Override public ConnectionResult getConnectionResult(@NonNull Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @NonNull @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void connect() { }
        @Override public void disconnect() { }
        @Override public void dump(@NonNull String prefix, @Nullable FileDescriptor fd, @NonNull PrintWriter writer, @Nullable String[] args) { }
        @Override public void reconnect() { }
        @Override public void registerConnectionCallbacks(@NonNull ConnectionCallbacks listener) { }
        @Override public void registerConnectionFailedListener(@NonNull OnConnectionFailedListener listener) { }
        @Override public void stopAutoManage(@NonNull FragmentActivity lifecycleActivity) { }
        @Override public void unregisterConnectionCallbacks(@NonNull ConnectionCallbacks listener) { }
        @Override public void unregisterConnectionFailedListener(@NonNull OnConnectionFailedListener listener) { }
        @Override public boolean hasConnectedApi(@NonNull Api<?> api) { return true; }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isConnecting() { return false; }
        @Override public boolean isConnectionCallbacksRegistered(@NonNull ConnectionCallbacks listener) { return false; }
        @Override public boolean isConnectionFailedListenerRegistered(@NonNull OnConnectionFailedListener listener) { return false; }
    }
}
