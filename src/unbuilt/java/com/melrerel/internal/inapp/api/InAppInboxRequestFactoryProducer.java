/*
 * Registers a single command type, InApp, against an InAppInboxEventFactory. The factory is made
 * by reflection at construction, through a constructor of three Strings that receives baseUrl,
 * sdkKey and deviceId. getNetworkRequestFactory returns that instance for an InApp command and
 * null for any other class.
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
    /**
     * Keyed by command class; filled only during construction and read by
     * getNetworkRequestFactory.
     */
    private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>> factoryMap;
    protected final String baseUrl;
    private final String sdkKey;
    private String deviceId = null;

    public InAppInboxRequestFactoryProducer(String baseUrl, String sdkKey, String deviceId) {
        factoryMap = new HashMap<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>>();
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
        // Must come after the fields are assigned, since the factory is built from them.
        addFactories();
    }

    protected void addFactories() {
        addCommandTypeToFactoriesMap(InApp.class, InAppInboxEventFactory.class);
    }

    /**
     * Accepts only InAppInboxEventFactory or its subclasses. If no fitting constructor exists or
     * instantiation throws, the exception is printed and the command stays unregistered.
     */
    protected void addCommandTypeToFactoriesMap(Class<? extends Networkable> commandPojoClass, Class<? extends InAppInboxEventFactory> factoryClass) {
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
        // Takes the first match in the unspecified order that getDeclaredConstructors returns;
        // non-public constructors are considered too.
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

        // Example: (String, String, String) matches; a two-String or four-String constructor, or
        // one with any non-String parameter, does not.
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
        // Exact-class lookup: a subclass of InApp is not found and gets null.
        Class<? extends Networkable> type = networkable.getClass();
        return (NetworkRequestFactory<T>) factoryMap.get(type);
    }



}
