/*
 * Maps command classes to request factories. At construction addFactories registers DeviceInfo and
 * InApp, each with its own InAppEventRequestFactory. Each factory is created by reflection through
 * a constructor taking three Strings, which receives baseUrl, sdkKey and deviceId in that order.
 * getNetworkRequestFactory then looks up the factory by the exact runtime class of the given
 * command.
 */
package com.melrerel.internal.inapp.api;

import android.content.Context;

import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.inapp.api.event.InAppEventRequestFactory;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class DMCDeviceRequestFactoryProducer implements NetworkRequestFactoryProducer {
    private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>> factoryMap;
    protected final String baseUrl;
    private final String sdkKey;
    private String deviceId = null;

    public DMCDeviceRequestFactoryProducer(Context appContext, String baseUrl, String sdkKey,String deviceId) {
        factoryMap = new HashMap<>();
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
        // Runs after the fields are set because the reflective construction reads baseUrl, sdkKey
        // and deviceId; an override of addFactories in a subclass runs before that subclass's own
        // fields are initialised.
        addFactories();
    }

    protected void addFactories() {
        addCommandTypeToFactoriesMap(DeviceInfo.class, InAppEventRequestFactory.class);
        addCommandTypeToFactoriesMap(InApp.class, InAppEventRequestFactory.class);
    }

    /**
     * When no fitting constructor exists, or creating the instance throws, nothing is registered
     * and the command later resolves to null; failures are only printed.
     */
    protected void addCommandTypeToFactoriesMap(Class<? extends Networkable> commandPojoClass, Class<? extends DMCApiNetworkBaseRequestFactory> factoryClass) {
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
        // Declared constructors come back in no guaranteed order, so when several match, the first
        // one returned wins.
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

        // Matches only exactly three parameters that are all String: (String, String, String)
        // passes, while (String, String) or (String, Context, String) fails.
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
        // Lookup is by exact class, so a subclass of a registered command, or any unregistered
        // type, gets null.
        Class<? extends Networkable> type = networkable.getClass();
        return (NetworkRequestFactory<T>) factoryMap.get(type);
    }



}
