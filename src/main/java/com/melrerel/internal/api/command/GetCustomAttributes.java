/*
 * Command that requests custom attributes by key. The returned map is handed in through
 * setCustomAttributes and, if persist was set at construction, written onto the device by apply;
 * before that call apply changes nothing.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class GetCustomAttributes extends Command<Device> {
    public static final String NAME = "GetCustomAttributes";
    private Set<String> keys;
    private Map<String, String> customAttributes;
    private boolean persist;


    public void setCustomAttributes(Map<String, String> attributes) {
        customAttributes = attributes;
    }

    public GetCustomAttributes(HashSet<String> keys, boolean persist) {
        this.keys = keys;
        this.persist = persist;
    }

    public Set<String> getKeys() {
        return keys;
    }


    @Override
    protected String getCommandType() {
        return NAME;
    }

    @Override
    public Device apply(Device currentState) {
        if (customAttributes != null && persist) {
            for (String key : customAttributes.keySet()) {
                // Values equal to the text "null" are skipped, so they never overwrite an
                // attribute; an actual null value is still written, since Objects.equals(null,
                // "null") is false.
                if (!Objects.equals(customAttributes.get(key), "null")){
                    currentState.setAttribute(key, customAttributes.get(key));
                }
            }
        }
        return currentState;
    }

}
