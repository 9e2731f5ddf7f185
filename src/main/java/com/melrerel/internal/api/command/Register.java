/*
 * Registration command that seeds the device like InitDevice, then marks it registered and copies
 * the alias and device keys from the device given at construction.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

public class Register extends InitDevice {
    public static final String NAME = "Registration";
    Device device;

    public Register(Device device) {
        super(device);
        this.device = device;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }

    @Override
    public Device apply(Device currentState) {
        // super.apply returns the seed only for a null state, so an existing state is changed in
        // place.
        Device device = super.apply(currentState);
        device.isRegistered=true;
        device.alias=this.device.alias;
        device.deviceKeys=this.device.deviceKeys;

        return device;
    }


}
