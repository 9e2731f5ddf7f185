/*
 * Command that sets the device's registered flag to the value given at construction and returns
 * the same device, changed in place; the state must be non-null.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

public class SetDeviceRegistrationState extends Command<Device> {
	public boolean isRegistered;
	public static final String NAME = "ChangeDeviceRegistrationState";

	public SetDeviceRegistrationState(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device currentState) {
		currentState.isRegistered = isRegistered;
		return currentState;
	}
}
