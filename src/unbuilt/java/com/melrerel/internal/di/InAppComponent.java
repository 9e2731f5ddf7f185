/*
 * Declares a Dagger component that fills the @Inject members of a DeviceInfoDMCService from the
 * five listed modules. Its singleton bindings belong to that component instance alone.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.inapp.DeviceInfoDMCService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
    modules = {
      ServiceModule.class,
      NetworkModule.class,
      DeviceModule.class,
      ConfigModule.class,
      PersistenceModule.class,
    })
public interface InAppComponent {

  void inject(DeviceInfoDMCService deviceInfoDMCService);
}
