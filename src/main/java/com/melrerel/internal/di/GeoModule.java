/*
 * Provides one GeoManager per component, built from the application context.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.geo.GeoManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class GeoModule {

    @Singleton
    @Provides
    public GeoManager provideGeoManager(Context context) {
        return new GeoManager(context);
    }

}
