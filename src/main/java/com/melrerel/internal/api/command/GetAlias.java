/*
 * Command that asks for the device alias; the answer is set later through setAlias, and apply
 * copies it onto the device only if persisting was requested.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

public class GetAlias extends Command<Device> {
    public static final String NAME = "GetAlias";
    private String alias;
    private boolean persist;
    private static final String ALIAS_KEY = "alias";

    public GetAlias(boolean persist) {
        this.persist = persist;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }

    @Override
    public Device apply(Device currentState) {
        // A null answer, the literal text "null", or persist being false leaves the stored alias
        // unchanged.
        if (alias != null && persist && !alias.equals("null")) {
            currentState.alias = alias;
        }
        return currentState;
    }

    public String getKey() {
        return ALIAS_KEY;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}
