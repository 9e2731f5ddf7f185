/*
 * Supplies one GeoFenceManager per Dagger component, built from the injected Context.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.geo.GeoFenceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class GeoModule {
    @Singleton
    @Provides
    public GeoFenceManager provideGeo(Context context){
        return new GeoFenceManager(context);
    }
}
