package com.melrerel.internal.inapp.api;

import com.melrerel.internal.inapp.api.command.Stats;
import com.melrerel.internal.inapp.api.event.StatisticsEventRequestFactory;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps command classes to request factories, each created by reflection through its three-String
 * constructor.
 */
public class StatisticsRequestFactoryProducer implements NetworkRequestFactoryProducer {

    private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>> factoryMap = new HashMap<>();

    protected final String baseUrl;
    private final String sdkKey;
    private String deviceId = null;

    /**
     * Init request factory
     * @param baseUrl melrerel base url
     * @param sdkKey melrerel sdk key
     * @param deviceId device id
     */
    public StatisticsRequestFactoryProducer(final String baseUrl, final String sdkKey, String deviceId) {
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
        // Runs inside the constructor, so baseUrl, sdkKey and deviceId must be assigned first.
        addFactories();
    }

    /**
     * Add implemented commands net request factories
     */
    protected void addFactories() {
        addCommandTypeToFactoriesMap(Stats.class, StatisticsEventRequestFactory.class);
    }

    protected void addCommandTypeToFactoriesMap(Class<? extends Networkable> commandType, Class<? extends StatisticsEventRequestFactory> factoryType) {
        // A factory class with no matching constructor is skipped, and its command type then has
        // no factory.
        Constructor constructor = getMelrerelApiCommandConstructor(factoryType);

        if (constructor != null) {
            try {
                // Arguments go in the order baseUrl, sdkKey, deviceId, matching the factory
                // constructors.
                final NetworkRequestFactory factory = (NetworkRequestFactory) constructor.newInstance(baseUrl, sdkKey, deviceId);

                factoryMap.put(commandType, factory);
            } catch (Exception e) {
                // On failure the stack trace is printed and the mapping is left out.
                e.printStackTrace();
            }
        }

    }

    /**
     * Get the melrerelApiCommandConstructor
     * @param commandType - the request type
     * @return the correct constructor, or null if none matches
     */
    private Constructor getMelrerelApiCommandConstructor(Class<?> commandType) {
        // Declared constructors include non-public ones; the first match wins.
        Constructor[] constructorsList = commandType.getDeclaredConstructors();

        for (Constructor constructorCandidate : constructorsList) {

            // If we find the factory constructor we are looking for, return it
            if (isMelrerelApiFactoryConstructor(constructorCandidate)) {
                return constructorCandidate;
            }
        }

        return null;
    }

    /**
     * A factory constructor is one that accepts a string, a string, a String which are baseUrl, sdkKey, deviceId
     * @param constructor constructor to check
     * @return true if it takes exactly three String parameters
     */
    private boolean isMelrerelApiFactoryConstructor(Constructor constructor) {
        Class[] parameters = constructor.getParameterTypes();
        if (parameters == null || parameters.length != 3) {
            return false;
        }

        for (Class parameterType : parameters) {
            if (parameterType != String.class) {
                return false;
            }
        }

        return true;
    }

    @Override
    public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkable) {
        // Looked up by exact runtime class, so a subclass of a mapped command gets null, as does
        // any unmapped type.
        return (NetworkRequestFactory<T>) factoryMap.get(networkable.getClass());
    }
}
