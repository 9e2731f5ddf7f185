/*
 * Sends changes to a device's internal fields: the map from field type to value is turned into
 * name-keyed pairs for the request and is also used to build a new Device from the current state.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FieldsUpdate extends SetAttributes {
    public static final String NAME = "FieldsUpdate";
    private final Map<Device.InternalFieldsType, String> fieldsToUpdate;

    public FieldsUpdate(Map<Device.InternalFieldsType, String> changedFields) {
        this.fieldsToUpdate = changedFields;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }

    @Override
    public Device apply(Device currentState) {
        // Returns a new Device built from the current one plus the changes, instead of editing
        // currentState.
        return new Device(currentState, fieldsToUpdate);
    }

    @Override
    public Map getKeyValuePairs() {
        Map<String, String> keyValuePairs = new HashMap<>();
        Set<Map.Entry<Device.InternalFieldsType, String>> fields = fieldsToUpdate.entrySet();
        for (Map.Entry<Device.InternalFieldsType, String> entry : fields) {
            // Each field type adds its getName() as key; two types with the same name collapse
            // into one pair.
            String key = entry.getKey().getName();
            keyValuePairs.put(key, entry.getValue());
        }
        return keyValuePairs;
    }

}
