package com.melrerel.profile;

import android.app.Application;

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

    /** Whether the component held is this app's: the plugin is handed it once the service is up, which may come after registration. */
    static boolean heldFor(Application app) {
        return component != null && component.getContext().getApplicationContext() == app;
    }

    @Override
    public void init(ServicesComponent servicesComponent) {
        component = servicesComponent;
    }
}
