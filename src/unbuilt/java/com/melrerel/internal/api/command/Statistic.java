package com.melrerel.internal.api.command;

import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.model.Device;

import java.util.Map;

public class Statistic extends SetAttributes {

	public static final String NAME = "statistic";
	public static PushEvent pushEvent;

	/**
	 * The event is kept in a static field, so each new Statistic replaces it for all instances.
	 */
	public Statistic(PushEvent pushEvent) {
		super();
		Statistic.pushEvent = pushEvent;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device state) {
		return state;
	}

	@Override
	public Map getKeyValuePairs() {
		return null;
	}
	

}
