/*
 * Registration command that reuses InitDevice's seeding, then marks the resulting device
 * registered.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

public class Register extends InitDevice {

	public static final String NAME = "Registration";
	
	public Register(Device deviceInitialState) {
		super(deviceInitialState);

	}
	
	@Override
	protected String getCommandType() {
		return NAME;
	}
	
	@Override
	public Device apply(Device state) {
		Device newState = super.apply(state);
		// The flag is set on whichever device super returned: the stored initial state or the
		// existing one.
		newState.isRegistered = true;
		return newState;
	}

}
