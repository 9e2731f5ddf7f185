/*
 * Command named GetInAppMessage that carries an event name, an attribute map and an optional
 * Context. apply copies the map onto the Device it receives and returns that same Device. The
 * event request factories read event, the map and context to build the request.
 */
package com.melrerel.internal.inapp.api.command;

import android.content.Context;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.HashMap;

public class InApp extends Command<Device> {

	public static final String NAME = "GetInAppMessage";
	public String event;
	private HashMap<String, String> dmcMapAttributes;

	/**
	 * No constructor sets this, so it stays null until a caller assigns it before the factory
	 * reads it.
	 */
	public Context context;

	public InApp(String event) {
		this.event = event;
		// Starts with an empty map, so apply hands the Device a non-null map on this path.
		this.dmcMapAttributes = new HashMap<String, String>();
	}

	public InApp(String event, HashMap<String, String> dmcMapAttributes) {
		this.event = event;
		// Stores the caller's map itself, so later changes to that map reach the command.
		this.dmcMapAttributes = dmcMapAttributes;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		device.setDmcAtrributes(dmcMapAttributes);
		return device;
	}

	public HashMap<String, String> getDmcMapAttributes() {
		return dmcMapAttributes;
	}

	public void setDmcMapAttributes(HashMap<String, String> dmcMapAttributes) {
		this.dmcMapAttributes = dmcMapAttributes;

	}

}
