/*
 * Builds a GeoFenceManager for injection by resolving a Context and passing it to
 * GeoModule.provideGeo, which constructs the manager from that context. Control runs from get()
 * through createGeo and a static helper to a static provide method that rejects null. No instance
 * is cached here, so each get() yields a new manager.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.geo.GeoFenceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeoFactory implements Factory<GeoFenceManager> {
    private final GeoModule geoModule;

    private final Provider<Context> contextProvider;

    public GeoFactory(GeoModule geoModule, Provider<Context> contextProvider) {
        this.geoModule = geoModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public GeoFenceManager get() {
        return createGeo();
    }

    public GeoFenceManager createGeo() {
        // Passes the provider, not the context, so the context is resolved only in the static
        // helper.
        return createGeoFromProvider(geoModule, contextProvider);
    }

    public static GeoFenceManager createGeoFromProvider(GeoModule geoModule, Provider<Context> contextProvider) {
        return provideGeoLocator(geoModule, contextProvider.get());
    }

    /**
     * Static counterpart of the constructor that resolves nothing until get().
     */
    public static GeoFactory create(GeoModule geoModule, Provider<Context> contextProvider) {
        return new GeoFactory(geoModule, contextProvider);
    }

    public static GeoFenceManager provideGeoLocator(GeoModule instance, Context context) {
        // GeoModule.provideGeo always returns a new GeoFenceManager, so this null check passes; on
        // null it would throw a NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideGeo(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
