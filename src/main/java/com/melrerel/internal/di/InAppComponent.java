/*
 * Dagger component that injects DeviceInfoDMCService's fields. It declares its own singleton
 * scope, so it keeps a separate set of device-layer objects from GeoComponent.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.inapp.DeviceInfoDMCService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ServicesModule.class, NetworkModule.class, DeviceManagerModule.class, ConfigurationModule.class, PersistenceModule.class})
public interface InAppComponent {
  void inject(DeviceInfoDMCService deviceInfoDMCService);
}
