/*
 * Command that carries a set of device key names under the type name GetDeviceInfo. When applied,
 * it stores that set on the given device and returns the same device object.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.HashSet;
import java.util.Set;

public class DeviceInfo extends Command<Device> {

	public static final String NAME = "GetDeviceInfo";
	
	public Set<String> keys;
	
	public DeviceInfo(HashSet<String> keys) {
		super();
		this.keys = keys;
	}

	/**
	 * @return the keys
	 */
	public Set getKeys() {
		return keys;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		// Mutates the passed device in place rather than building a new one, so a null device
		// throws here.
		device.setDeviceKeys(keys);
		return device;
	}

}
