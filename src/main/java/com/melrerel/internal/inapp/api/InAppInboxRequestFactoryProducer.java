/*
 * Maps command classes to inbox request factories, filled once in the constructor. Only InApp is
 * registered, to InAppInboxEventFactory. That factory's first declared constructor with exactly
 * three String parameters is called with the base URL, SDK key and device id.
 * getNetworkRequestFactory looks the command up by its exact runtime class and returns null for
 * anything else.
 */
package com.melrerel.internal.inapp.api;

import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.inapp.api.event.InAppInboxEventFactory;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class InAppInboxRequestFactoryProducer implements NetworkRequestFactoryProducer {

    private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>> factoryMap = new HashMap<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>>();
    protected final String baseUrl;
    private final String sdkKey;
    private String deviceId = null;

    public InAppInboxRequestFactoryProducer(String baseUrl, String sdkKey, String deviceId) {
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
        // Registration runs after the three fields are set, because the factory constructor
        // receives their values.
        addFactories();
    }

    protected void addFactories() {
        addCommandTypeToFactoriesMap(InApp.class, InAppInboxEventFactory.class);
    }

    protected void addCommandTypeToFactoriesMap(Class<? extends Networkable> commandType, Class<? extends InAppInboxEventFactory> factoryType) {
        Constructor constructor = getMelrerelApiCommandConstructor(factoryType);
        // If no constructor matches, or the matching one throws, InApp is left unregistered and
        // the exception is only printed.
        if (constructor != null) {
            try {
                NetworkRequestFactory factory = (NetworkRequestFactory) constructor.newInstance(this.baseUrl, this.sdkKey, this.deviceId);
                factoryMap.put(commandType, factory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Constructor getMelrerelApiCommandConstructor(Class<?> commandType) {
        Constructor<?>[] constructorsList = commandType.getDeclaredConstructors();
        for (Constructor constructorCandidate : constructorsList) {
            if (isMelrerelApiFactoryConstructor(constructorCandidate)) {
                return constructorCandidate;
            }
        }
        return null;
    }

    private boolean isMelrerelApiFactoryConstructor(Constructor constructor) {
        Class clazz[] = constructor.getParameterTypes();
        // Matches only constructors with three parameters that are all exactly String. For
        // example, (String, String, String) is chosen, while (String, String) or (String, String,
        // Integer) are skipped.
        if (clazz != null && clazz.length == 3) {
            for (Class<?> parameterType : clazz) {
                if (parameterType != String.class) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkable) {
        // The cast is unchecked, and the result is null when the command's class was not
        // registered.
        return (NetworkRequestFactory<T>) factoryMap.get(networkable.getClass());
    }
}
