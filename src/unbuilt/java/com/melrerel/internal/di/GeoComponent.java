/*
 * Declares a Dagger component that fills the @Inject members of the two geofence services passed
 * to its inject methods. It draws on the five listed modules, and its singletons are shared only
 * within one component instance.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.geo.GeoFenceService;
import com.melrerel.internal.geo.GeoFenceTransitionsIntentService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                ServiceModule.class,
                NetworkModule.class,
                DeviceModule.class,
                ConfigModule.class,
                PersistenceModule.class
        })
public interface GeoComponent {
    void inject(GeoFenceTransitionsIntentService geoFenceTransitionsIntentService);

    void inject(GeoFenceService geoFenceService);
}
