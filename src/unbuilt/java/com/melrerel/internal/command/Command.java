/*
 * Base for a command that maps a state of type T to its next state; each instance carries a random
 * UUID as its id.
 */
package com.melrerel.internal.command;

import com.melrerel.internal.network.Networkable;

import java.util.UUID;

public abstract class Command<T> implements Networkable {

    protected final String commandType;
    private final String id = UUID.randomUUID().toString();

    public Command() {
        // Runs before subclass fields are set, so getCommandType must not read them.
        commandType = getCommandType();
    }

    @Override
    public String getId() {
        return id;
    }

    protected abstract String getCommandType();

    public abstract T apply(T state);

    public boolean alreadyAppliedToState(T state) {
        return false;
    }

}
