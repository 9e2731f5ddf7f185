/*
 * Settings-style command that sends an empty map of pairs, reports a null command type, and whose
 * apply returns null instead of a device.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class AppConfig extends SetAttributes {
    @Override
    public Map getKeyValuePairs() {
        Map<String, String> keyValuePairs = new HashMap<>();
        return keyValuePairs;
    }

    @Override
    protected String getCommandType() {
        return null;
    }

    @Override
    public Device apply(Device currentState) {
        return null;
    }
}
