/*
 * Subclass of SetAttributes that contributes no key-value pairs, since getKeyValuePairs builds a
 * fresh, empty HashMap on each call.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class AppConfig extends SetAttributes{

	@Override
	public Map getKeyValuePairs() {
		return new HashMap();
	}

	@Override
	protected String getCommandType() {
		return null;
	}

	@Override
	public Device apply(Device state) {
		return null;
	}

	

}
