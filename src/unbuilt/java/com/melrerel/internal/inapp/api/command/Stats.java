/*
 * Command named SendInAppStatistics that carries an InAppStatistics record, an attribute map and
 * an optional Context. apply copies the map onto the Device it receives and returns that same
 * Device. The record stays in a public field for whichever code sends it.
 */
package com.melrerel.internal.inapp.api.command;

import android.content.Context;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.model.Device;

import java.util.HashMap;

public class Stats extends Command<Device> {

	public static final String NAME = "SendInAppStatistics";

	public InAppStatistics inAppStatistics;
	/**
	 * No constructor sets this, so it stays null until a caller assigns it.
	 */
	public Context context;
	private HashMap<String, String> dmcMapAttributes;

	public Stats(InAppStatistics inAppStatistics) {

		this.inAppStatistics = inAppStatistics;
        // Starts with an empty map, so apply hands the Device a non-null map on this path.
        this.dmcMapAttributes = new HashMap<String, String>();
	}
	public Stats(InAppStatistics inAppStatistics, HashMap<String, String> dmcMapAttributes) {
		this.inAppStatistics = inAppStatistics;
		// Stores the caller's map itself, so later changes to that map show up in the command.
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
