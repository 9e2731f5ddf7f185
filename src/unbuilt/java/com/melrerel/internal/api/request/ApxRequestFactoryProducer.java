/*
 * Maps each supported command class to one prebuilt request factory and hands that factory out for
 * a given command. The constructor stores the app key, secret and region, then calls
 * registerFactories. That method instantiates each listed factory class reflectively with those
 * three values and stores it in a HashMap keyed by command class. getNetworkRequestFactory later
 * looks up a factory by the command's exact runtime class. Because registration runs inside the
 * constructor, a subclass that overrides registerFactories runs before its own field initializers.
 */
package com.melrerel.internal.api.request;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetPushToken;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.api.event.EventRouter;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Producer for supported requests factories
 */
public class ApxRequestFactoryProducer implements NetworkRequestFactoryProducer{

    /**
     * Keyed by exact class, so registering the same command class twice keeps only the later
     * factory. A factory class listed for several commands, such as SetAttributesRequest, gets a
     * separate instance per command.
     */
    private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>> factories = new HashMap<>();
    protected final String appKey;
    private final String appSecret;
    private String appRegion = null;

    public ApxRequestFactoryProducer(String appKey, String appSecret, String appRegion) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appRegion = appRegion;
        registerFactories();
    }

    /*
    Register Network factories
     */
    protected void registerFactories()
    {
        registerFactory(Event.class, EventRouter.class);
        registerFactory(Register.class, RegisterRequest.class);
        registerFactory(SetCustom.StringAttribute.class, SetAttributesRequest.class);
        registerFactory(SetCustom.NumericAttribute.class, SetAttributesRequest.class);
        registerFactory(SetCustom.DateAttribute.class, SetDateAttributesRequest.class);
        registerFactory(SetCustom.BooleanAttribute.class, SetAttributesRequest.class);
        registerFactory(SetAlias.class, SetAttributesRequest.class);
        registerFactory(SetPushToken.class, SetAttributesRequest.class);
        registerFactory(PushOptInOut.class, SetAttributesRequest.class);
        registerFactory(FieldsUpdate.class, SetAttributesRequest.class);
        registerFactory(Tags.Add.class, TagsRequest.class);
        registerFactory(Tags.Remove.class, TagsRequest.class);
        registerFactory(Regions.class, RegionsRequest.class);
        registerFactory(RegionStatus.class, RegionStatusRequest.class);
        registerFactory(AppConfig.class, AppConfigRequest.class);
        registerFactory(DeviceInfo.class, DeviceInfoRequest.class);
        registerFactory(Statistic.class, StatisticRequest.class);
       }

    /**
     * Builds a factory only if it declares a constructor with three String parameters, passing
     * key, secret and region in that order. Any exception from reflection or from the constructor,
     * for example an inaccessible constructor, is printed. The command class is then left
     * unmapped, so later lookups for it return null.
     */
    protected void registerFactory(Class<? extends Networkable> networkableClass, Class<? extends ApiRequestFactory> factoryClass) {
        Constructor constructor = findConstructor(factoryClass);
        if (constructor != null) {
            try {
                NetworkRequestFactory factory = (NetworkRequestFactory)constructor.newInstance(appKey,appSecret,appRegion);
                factories.put(networkableClass, factory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks through declared constructors, public or not. Only one constructor can have the
     * signature (String, String, String), so at most one match exists; null is returned when there
     * is none.
     */
    private Constructor findConstructor(Class<?> factoryClass) {
        Constructor constructors[] = factoryClass.getDeclaredConstructors();
        for (Constructor constructor : constructors) {
            if (hasStringParameters(constructor)) {
                return constructor;
            }
        }
        return null;
    }

    private boolean hasStringParameters(Constructor constructor){
        Class[] parameterTypes = constructor.getParameterTypes();
        if (parameterTypes == null || parameterTypes.length != 3) {
            return false;
        }
        for (Class parameterType : parameterTypes) {
            if (parameterType != String.class) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkable) {
        // The lookup uses getClass, so a subclass of a registered command, or any unregistered
        // type, gets null rather than its parent's factory. The cast is unchecked because the
        // map's values are wildcard-typed.
        return (NetworkRequestFactory<T>)factories.get(networkable.getClass());
    }
}
