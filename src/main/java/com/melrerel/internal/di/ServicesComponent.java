/*
 * Declares the singleton-scoped Dagger graph for the service layer, assembled from ten modules.
 * Its accessor methods hand out graph objects, and with @Singleton bindings each call on one
 * component returns the same instance. The inject method fills the @Inject members of a
 * MelrerelService. It also nests CleanCommandStoreCommand, a command that carries only its type
 * name.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.service.AppConfigManager;
import com.melrerel.internal.service.MelrerelService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        ServicesModule.class,
        NetworkModule.class,
        PersistenceModule.class,
        AppConfigModule.class,
        DeviceManagerModule.class,
        ConfigurationModule.class,
        PushModule.class,
        GeoModule.class,
        AnalyticsModule.class,
        InAppModule.class
})
public interface ServicesComponent {

    // Command over Device state that also implements NoNetworkOpCommand; its type string matches
    // the class's simple name.
    class CleanCommandStoreCommand extends Command<Device> implements NoNetworkOpCommand {
        public static final String COMMAND_TYPE = "CleanCommandStoreCommand";

        @Override
        protected String getCommandType() {
            return COMMAND_TYPE;
        }

        /**
         * Ignores the incoming state and returns null for every input.
         */
        @Override
        public Device apply(Device currentState) {
            return null;
        }
    }

    // Member injection: the component sets the service's @Inject fields and methods from this
    // graph.
    void inject(MelrerelService melrerelService);

    Context getContext();

    EventBus getEventBus();

    NetworkManager getNetworkManager();

    Persistence getPersistenceManager();

    AppConfigManager getAppConfigManager();

    DeviceManager getDeviceManager();

    PushManager getPushManager();

    InAppManager getInAppManager();

    InAppEventService getInAppEventService();

    ServerProxyDeviceCommandStore getServerProxyDeviceCommandStore();
}
