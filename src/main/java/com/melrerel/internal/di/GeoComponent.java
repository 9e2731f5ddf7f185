/*
 * Dagger component that injects the geofence services' fields from the services, network, device
 * manager, configuration and persistence modules, all under singleton scope.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.geo.GeoFenceService;
import com.melrerel.internal.geo.GeoFenceTransitionsIntentService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ServicesModule.class, NetworkModule.class, DeviceManagerModule.class, ConfigurationModule.class, PersistenceModule.class })
public interface GeoComponent {
    // Members injection fills the service's injected fields; this component does not create the
    // service.
    void inject(GeoFenceTransitionsIntentService geoFenceTransitionsIntentService);
    void inject(GeoFenceService geoFenceService);
}
