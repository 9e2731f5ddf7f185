/*
 * Maps command classes to request factories and returns the factory for a given command. The
 * constructor registers DeviceInfo and InApp, both to InAppEventRequestFactory. Each registration
 * finds the first declared constructor of that factory class with exactly three String parameters
 * and calls it with the base URL, SDK key and device id. Lookup uses the command's exact runtime
 * class, so subclasses and unregistered commands get null.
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

    private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>> factoryMap = new HashMap<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>>();
    protected final String baseUrl;
    private final String sdkKey;
    private String deviceId = null;

    public DMCDeviceRequestFactoryProducer(Context context,String baseUrl, String sdkKey,String deviceId) {
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
        // addFactories is protected and runs inside the constructor, so an override runs before
        // any subclass fields are initialised.
        addFactories();
    }

    protected void addFactories() {
        addCommandTypeToFactoriesMap(DeviceInfo.class, InAppEventRequestFactory.class);
        addCommandTypeToFactoriesMap(InApp.class, InAppEventRequestFactory.class);


    }

    protected void addCommandTypeToFactoriesMap(Class<? extends Networkable> commandType, Class<? extends DMCApiNetworkBaseRequestFactory> factoryType) {
        Constructor constructor = getMelrerelApiCommandConstructor(factoryType);
        // If no constructor matches, or if construction throws, the command is left unregistered
        // and only a stack trace is printed.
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
        // Only the parameter count and the exact String type matter. For example, (String, String,
        // String) matches, but (String, Object, String) or a two-String constructor does not.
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
        // The cast is unchecked, and the result is null for any class that was not registered.
        return (NetworkRequestFactory<T>) factoryMap.get(networkable.getClass());
    }
}
