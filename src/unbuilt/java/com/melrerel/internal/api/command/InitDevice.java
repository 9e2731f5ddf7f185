/*
 * Command that seeds a device's state. The constructor keeps the result of copying the given
 * device, and apply returns that stored device only when there is no current state yet (null).
 * Otherwise it returns the existing state unchanged. It is marked as an init command and as one
 * with no network operation.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.InitCommand;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.model.Device;

import java.util.Map;

public class InitDevice extends Command<Device> implements InitCommand, NoNetworkOpCommand {

	public static final String NAME = "InitDevice";
	
	private final Device deviceInitialState;

	public InitDevice(Device deviceInitialState) {
		// Keeps the result of copy() rather than the argument itself; a null argument throws here.
		this.deviceInitialState = deviceInitialState.copy();
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device state) {
		if (initializationNeeded(state)) {
			return deviceInitialState;
		} else{
			return state;
		}
	}

	private boolean initializationNeeded(Device state) {
		return null == state;
	}

	public Map<String, String> getFields() {
		return this.deviceInitialState.getInternalFields();
	}

}
