/*
 * Adapts GeoModule.provideGeoManager to Dagger's Factory. get() resolves the context and calls the
 * module through a static helper that rejects a null result.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.geo.GeoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeoModule_ProvideGeoManagerFactory implements Factory<GeoManager> {
    private final GeoModule module;
    private final Provider<Context> contextProvider;

    public GeoModule_ProvideGeoManagerFactory(GeoModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public GeoManager get() {
        // The context is looked up again on every call, and a new GeoManager is built unless the
        // component caches it.
        return provideGeoManager(
                module,
                contextProvider.get());
    }

    public static GeoModule_ProvideGeoManagerFactory create(GeoModule module, Provider<Context> contextProvider) {
        return new GeoModule_ProvideGeoManagerFactory(
                module,
                contextProvider);
    }

    public static GeoManager provideGeoManager(GeoModule instance, Context context) {
        // A null GeoManager from the module causes a NullPointerException with this message.
        return Preconditions.checkNotNull(
                instance.provideGeoManager(
                        context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
