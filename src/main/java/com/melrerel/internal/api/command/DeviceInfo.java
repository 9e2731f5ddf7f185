/*
 * Command named GetDeviceInfo that carries a set of device key names and, when applied, stores
 * them on the given device and returns that same instance.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.HashSet;
import java.util.Set;

public class DeviceInfo extends Command<Device> {
    public static final String NAME = "GetDeviceInfo";
    private Set<String> keys;

    public DeviceInfo(HashSet<String> keys) {
        this.keys = keys;
    }

    public Set<String> getKeys() {
        return keys;
    }


    @Override
    protected String getCommandType() {
        return NAME;
    }

    @Override
    public Device apply(Device currentState) {
        // currentState must be non-null; it is changed in place.
        currentState.setDeviceKeys(keys);
        return currentState;
    }
}
