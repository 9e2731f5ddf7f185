/*
 * Sets the device alias. The parent sends it under key "alias", while apply writes the alias field
 * directly instead of a custom attribute.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

public class SetAlias extends SetCustom<String> {

	public static final String NAME = "SetAlias";

	private static final String ALIAS_KEY = "alias";
	private final String alias;
	
	public SetAlias(String alias) {
		super(ALIAS_KEY, alias);
		this.alias = alias;
	}
	
	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device state) {
		state.alias = alias;
		return state;
	}
}
