/*
 * Command that seeds the device state: it keeps a copy of a device taken at construction and, when
 * applied to a null state, returns that copy; otherwise the existing state is returned as is. It
 * is marked as both an init and a no-network command.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.InitCommand;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.model.Device;

import java.util.Map;

public class InitDevice extends Command<Device> implements NoNetworkOpCommand, InitCommand {
	public static final String NAME = "InitDevice";

	private final Device deviceInitialState;

	public InitDevice(Device device) {
		this.deviceInitialState = device.copy();
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device currentState) {
		if (initializationNeeded(currentState)) {
			return deviceInitialState;
		} else {
			return currentState;
		}
	}

	private boolean initializationNeeded(Device currentState) {
		return currentState == null;
	}

	public Map<String, String> getFields() {
		// Reports the seed's internal fields, not those of the state apply later returned.
		return deviceInitialState.getInternalFields();
	}


}
