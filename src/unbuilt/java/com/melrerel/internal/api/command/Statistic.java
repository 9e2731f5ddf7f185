/*
 * Defines the "statistic" command, which carries a push event but leaves the device state
 * unchanged and supplies no attribute key-value pairs.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.model.Device;

import java.util.Map;

public class Statistic extends SetAttributes {

	public static final String NAME = "statistic";
	public PushEvent pushEvent;

	public Statistic(PushEvent pushEvent) {
		super();
		this.pushEvent = pushEvent;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device state) {
		// The given device comes back as is, so applying this command changes nothing.
		return state;
	}

	@Override
	public Map getKeyValuePairs() {
		return null;
	}
	

}
