/*
 * Command that sets the dmc user id: it is sent like a custom string attribute but stored in the
 * device's dmc attribute map instead of the custom ones.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.util.Map;

public class SetDmcUserId extends SetCustom<String> {
	public static final String NAME = "SetDmcUserId";
	public static final String DMC_USER_ID_KEY = "dmcUserId";

	private final String dmcUserId;

	public SetDmcUserId(String dmcUserId) {
		super(DMC_USER_ID_KEY, dmcUserId);
		this.dmcUserId = dmcUserId;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device currentState) {
		// Adds or replaces the single entry, then hands the map back to the device.
		Map<String, String> dmcAtrributes = currentState.getDmcAttributes();
		dmcAtrributes.put(DMC_USER_ID_KEY, dmcUserId);
		currentState.setDmcAttributes(dmcAtrributes);
		return currentState;
	}
}
