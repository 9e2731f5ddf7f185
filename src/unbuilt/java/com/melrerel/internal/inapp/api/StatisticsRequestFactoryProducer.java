/*
 * Registers Stats against a StatisticsEventRequestFactory built at construction by reflection,
 * through a constructor of three Strings that receives baseUrl, sdkKey and deviceId.
 * getNetworkRequestFactory returns that factory for a Stats command, as StatisticsEventService
 * needs when it looks up its factory, and null for other classes.
 */
package com.melrerel.internal.inapp.api;

import com.melrerel.internal.inapp.api.command.Stats;
import com.melrerel.internal.inapp.api.event.StatisticsEventRequestFactory;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class StatisticsRequestFactoryProducer implements NetworkRequestFactoryProducer {
	/**
	 * Maps command class to factory instance; written only during construction.
	 */
	private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>> factoryMap;
	protected final String baseUrl;
	private final String sdkKey;
	private String deviceId = null;

	public StatisticsRequestFactoryProducer(String baseUrl, String sdkKey, String deviceId) {
		factoryMap = new HashMap<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>>();
		this.baseUrl = baseUrl;
		this.sdkKey = sdkKey;
		this.deviceId = deviceId;
		// Called last so the reflective constructor receives the assigned baseUrl, sdkKey and
		// deviceId rather than null.
		addFactories();
	}

	protected void addFactories() {
		addCommandTypeToFactoriesMap(Stats.class, StatisticsEventRequestFactory.class);
	}

	/**
	 * A missing three-String constructor leaves Stats unregistered silently; an exception from
	 * newInstance is printed and likewise leaves it unregistered, so later lookups return null.
	 */
	protected void addCommandTypeToFactoriesMap(Class<? extends Networkable> commandPojoClass, Class<? extends StatisticsEventRequestFactory> factoryClass) {
		Constructor<?> constructor = getMelrerelApiCommandConstructor(factoryClass);
		if (constructor != null) {
			try {
				NetworkRequestFactory<? extends Networkable> networkRequestFactory = (NetworkRequestFactory<? extends Networkable>) constructor.newInstance(baseUrl, sdkKey,deviceId);
				factoryMap.put(commandPojoClass, networkRequestFactory);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Constructor<?> getMelrerelApiCommandConstructor(Class<?> melrerelApiCommandClass) {
		// The first matching constructor in the unspecified order of getDeclaredConstructors is
		// used.
		Constructor<?>[] constructors = melrerelApiCommandClass.getDeclaredConstructors();

		for (Constructor<?> constructor : constructors) {
			if (isMelrerelApiFactoryConstructor(constructor)) {
				return constructor;
			}
		}

		return null;
	}

	private boolean isMelrerelApiFactoryConstructor(Constructor<?> constructor) {
		/*
		 * To be more generic maybe things shouldn't be hardcoded like this. But in any case the default commands have a constructor
		 * with three string params, so let's keep it like this for now.
		 */
		Class<?>[] types = constructor.getParameterTypes();

		// Example: a constructor (String, String, String) qualifies; (String, String) or (String,
		// Integer, String) does not.
		if (types != null && types.length == 3) {
			for (Class<?> type : types) {
				if (type != String.class) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkable) {
		// Exact runtime-class lookup with an unchecked cast; a Stats subclass would get null.
		Class<? extends Networkable> type = networkable.getClass();
		return (NetworkRequestFactory<T>) factoryMap.get(type);
	}

}
