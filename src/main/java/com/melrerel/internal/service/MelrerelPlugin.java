package com.melrerel.internal.service;

import com.melrerel.internal.di.ServicesComponent;

/**
 * A component named in MelrerelOptions.plugins. It is built through its public constructor taking
 * the ServicesComponent, then initialised with it once the service has started.
 */
public interface MelrerelPlugin {
	void init(ServicesComponent servicesComponent);
}
