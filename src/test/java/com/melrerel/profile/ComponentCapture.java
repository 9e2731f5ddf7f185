package com.melrerel.profile;

import com.melrerel.internal.di.ServicesComponent;
import com.melrerel.internal.service.MelrerelPlugin;

/**
 * A plugin named in the options, as a host names its plugins: the SDK builds it with its
 * ServicesComponent once the service started; tests reach the DI graph's objects through it.
 */
public class ComponentCapture implements MelrerelPlugin {

    public static volatile ServicesComponent component;

    public ComponentCapture(ServicesComponent servicesComponent) {
    }

    @Override
    public void init(ServicesComponent servicesComponent) {
        component = servicesComponent;
    }
}
