package com.melrerel.internal.command;

/**
 * A command that is applied in memory only and never serialized, so its type name is its class name.
 */
public abstract class CommandWrapper<T> extends Command<T> {

    @Override
    protected String getCommandType() {
        return getClass().getName();
    }
}
