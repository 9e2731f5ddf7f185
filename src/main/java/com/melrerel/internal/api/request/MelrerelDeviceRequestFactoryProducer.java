/*
 * Maps each supported command or event class to a ready-built request factory. At construction,
 * addFactories registers every pair. For each pair, the factory class's declared constructors are
 * searched for one taking exactly three Strings, which is invoked with baseUrl, sdkKey and
 * deviceId, and the instance is stored under the command class. getNetworkRequestFactory later
 * looks up the factory by the exact runtime class of the object passed in.
 */
package com.melrerel.internal.api.request;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetPushToken;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.api.event.EventRequestFactory;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the request type according to given melrerel command
 */
public class MelrerelDeviceRequestFactoryProducer implements NetworkRequestFactoryProducer{

    /**
     * Keyed by concrete class; classes that share a factory type, such as the several users of
     * SetAttributesRequestFactory, each get their own instance.
     */
    private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>>
            factoryMap = new HashMap<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>>();

    protected final String baseUrl;
    private final String sdkKey;
    private String deviceId = null;

    public MelrerelDeviceRequestFactoryProducer(String baseUrl, String sdkKey, String deviceId) {
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;

        // Runs from the constructor, so a subclass overriding addFactories executes before its own
        // fields are initialised and sees them at default values; baseUrl, sdkKey and deviceId are
        // already set by then.
        addFactories();
    }

    /**
     * Registering a class twice keeps only the later factory, since put replaces the earlier
     * entry.
     */
    protected void addFactories(){
        addCommandTypeToFactoriesMap(Event.class, EventRequestFactory.class);
        addCommandTypeToFactoriesMap(Register.class, RegistrationRequestFactory.class);
        addCommandTypeToFactoriesMap(SetCustom.StringAttribute.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(SetCustom.NumericAttribute.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(SetCustom.DateAttribute.class, CustomDateFieldRequestFactory.class);
        addCommandTypeToFactoriesMap(SetCustom.BooleanAttribute.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(SetAlias.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(SetPushToken.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(PushOptInOut.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(FieldsUpdate.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(Tags.Add.class, TagsActionRequestFactory.class);
        addCommandTypeToFactoriesMap(Tags.Remove.class, TagsActionRequestFactory.class);
        addCommandTypeToFactoriesMap(Regions.class, RegionsRequestFactory.class);
        addCommandTypeToFactoriesMap(RegionStatus.class, CrossRegionRequestFactory.class);
        addCommandTypeToFactoriesMap(AppConfig.class, AppConfigRequestFactory.class);
        addCommandTypeToFactoriesMap(DeviceInfo.class, DeviceRequestFactory.class);
        addCommandTypeToFactoriesMap(Statistic.class, RegistrationStatisticFactory.class);
        addCommandTypeToFactoriesMap(GetAlias.class, GetAliasRequestFactory.class);
        addCommandTypeToFactoriesMap(GetCustomAttributes.class, GetCustomAttributesRequestFactory.class);
    }

    protected void addCommandTypeToFactoriesMap(Class<? extends Networkable> commandType,
                                   Class<? extends MelrerelApiNetworkBaseRequestFactory> factoryType){
        Constructor constructor = getMelrerelApiCommandConstructor(factoryType);
        // With no matching constructor the class is silently not registered, and lookups for it
        // return null.
        if(constructor != null) {
            try {
                // Arguments go positionally, so the factory constructor must take base URL, SDK
                // key and device ID in that order. Any reflective failure, such as an abstract
                // factory class or an exception inside the constructor, is printed and the entry
                // is skipped.
                NetworkRequestFactory factory =
                        (NetworkRequestFactory)constructor.newInstance(baseUrl, sdkKey, deviceId);
                factoryMap.put(commandType, factory);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private Constructor getMelrerelApiCommandConstructor(Class<?> commandType){
        // Declared constructors include non-public ones, and their order is not specified, so if a
        // factory had two three-String constructors either could be picked.
        Constructor<?>[] constructorsList = commandType.getDeclaredConstructors();

        for(Constructor constructorCandidate: constructorsList){
            if(isMelrerelApiFactoryConstructor(constructorCandidate)){
                return constructorCandidate;
            }
        }

        return null;
    }

    private boolean isMelrerelApiFactoryConstructor(Constructor constructor){
        // For example, (String, String, String) matches, while (String, String, int) or a
        // two-String constructor does not.
        Class[] parameters = constructor.getParameterTypes();
        // 3 params
        if((parameters != null) && (parameters.length == 3)) {
            // each param is string
            for(Class parameterType: parameters){
                if(parameterType != String.class){
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkable) {
        // Lookup uses the exact class, not its supertypes, which is why Tags.Add and Tags.Remove
        // are registered separately; an unregistered class yields null. The cast is unchecked.
        return (NetworkRequestFactory<T>)factoryMap.get(networkable.getClass());
    }
}
