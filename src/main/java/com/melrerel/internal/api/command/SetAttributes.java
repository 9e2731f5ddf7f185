package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.Map;

/**
 * A device command whose request carries a map of attribute keys to values.
 */
public abstract class SetAttributes extends Command<Device> {

    public abstract Map getKeyValuePairs();
}
