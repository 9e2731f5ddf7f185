package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

/**
 * The <tt>SetDeviceRegistrationState</tt> command is a command that modifies the registration 
 * state of a device. 
 */
public class SetDeviceRegistrationState extends Command<Device> {

	public static final String NAME = "ChangeDeviceRegistrationState";
	
	public boolean isRegistered;
	
	public SetDeviceRegistrationState(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}
	
	/**
	 * Overwrites the flag, so this can also mark a registered device as unregistered.
	 */
	@Override
	public Device apply(Device state) {
		state.isRegistered = isRegistered;
		return state;
	}
}
