/*
 * Command that updates chosen internal device fields from one map keyed by field type. apply
 * derives the next state from the old state plus that map. getKeyValuePairs re-keys the same map
 * by each type's name for sending.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class FieldsUpdate extends SetAttributes {

	public static final String NAME = "FieldsUpdate";
	
	private final Map<Device.InternalFieldsType, String> fieldsToUpdate;

	public FieldsUpdate(Map<Device.InternalFieldsType, String> fieldsToUpdate) {
		this.fieldsToUpdate = fieldsToUpdate;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}
	
	@Override
	public Device apply(Device state) {
		// Returns a new Device built from state and the map, rather than changing state in place.
		return new Device(state, fieldsToUpdate);
	}

	@Override
	public Map getKeyValuePairs() {
		HashMap result = new HashMap();
		for (Map.Entry<Device.InternalFieldsType, String> entry : fieldsToUpdate.entrySet()) {
			// Keys become getName() strings; if two field types shared a name, the later entry
			// would replace the earlier one.
			result.put(entry.getKey().getName(), entry.getValue());
		}
		return result;
	}
}
