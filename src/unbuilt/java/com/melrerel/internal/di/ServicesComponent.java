/*
 * Declares the widest Dagger component, drawing on ten modules. It fills the @Inject members of a
 * MelrerelService and exposes shared objects through getters, so code outside injection can reach
 * the same singletons. Because the bindings are @Singleton, every getter on one component instance
 * returns the same object each time, except where a binding is unscoped, as NetworkManager is in
 * NetworkModule. It also hosts a nested command type whose apply ignores its input.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.commandstore.ServerProxyCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.service.AppConfigCache;
import com.melrerel.internal.service.MelrerelService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                ServiceModule.class,
                NetworkModule.class,
                PersistenceModule.class,
                MelrerelServiceModule.class,
                DeviceModule.class,
                ConfigModule.class,
                PushModule.class,
                GeoModule.class,
                AnalyticsModule.class,
                InAppModule.class
        })
public interface ServicesComponent {

    // Sets the injected members of a service that has already been constructed; Dagger does not
    // create the service.
    void inject(MelrerelService melrerelService);

    Context getContext();

    EventBus getEventBus();

    // NetworkModule binds NetworkManager without a scope, so each call here returns a new
    // NetworkManagerImpl.
    NetworkManager getNetworkManager();

    // Returns the singleton Persistence built by PersistenceModule from the serializer, the
    // scheduler and the context.
    Persistence getPersistenceManager();

    AppConfigCache getAppConfigManager();

    DeviceManager getDeviceManager();

    PushManager getPushManager();

    InAppManager getInAppManager();

    InAppEventService getInAppEventService();

    ServerProxyCommandStore getServerProxyDeviceCommandStore();

    // Nested in an interface, so the class is implicitly public and static; it takes part in
    // command handling through Command<Device> and the NoNetworkOpCommand marker.
    class CleanCommandStoreCommand extends Command<Device> implements NoNetworkOpCommand {
        /**
         * Returned by getCommandType, so any code that matches commands by type string must use
         * this exact value.
         */
        public static final String COMMAND_TYPE = "CleanCommandStoreCommand";

        @Override
        protected String getCommandType() {
            return COMMAND_TYPE;
        }

        @Override
        public Device apply(Device device) {
            return null; //no-op.
        }
    }
}
