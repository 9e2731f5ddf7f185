/*
 * Dagger singleton component that wires six modules into members injection for the geofence
 * receiver, alarm receiver, geofencing client and worker.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.geo.AlarmReceiver;
import com.melrerel.internal.geo.GeofenceReceiver;
import com.melrerel.internal.geo.geofencing.GeofencingWorker;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Uses ReceiverModule where GeoComponent and InAppComponent use ServicesModule. Its singletons are
 * separate from theirs.
 */
@Singleton
@Component(modules = {ReceiverModule.class, ContextModule.class, NetworkModule.class, DeviceManagerModule.class, ConfigurationModule.class, PersistenceModule.class })
public interface GeofenceComponent {
  // Members injection only fills the @Inject members of an instance that already exists, so each
  // caller must run it before those members are used.
  void inject(GeofenceReceiver geofenceReceiver);
  void inject(AlarmReceiver alarmReceiver);
  void inject(MappGeofencingClient mappGeofencingClient);
  void inject(GeofencingWorker geofencingWorker);
}
