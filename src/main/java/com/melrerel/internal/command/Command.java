/*
 * Base for commands that turn a current state of type T into a new one, each with a random UUID id
 * and a type string fixed at construction.
 */
package com.melrerel.internal.command;

import com.melrerel.internal.network.Networkable;

import java.util.UUID;

public abstract class Command<T> implements Networkable {
    private final String id = UUID.randomUUID().toString();
    protected final String commandType;

    /**
     * getCommandType runs here, before subclass fields are assigned, so it must not read them.
     */
    public Command() {
        this.commandType = getCommandType();
    }

    @Override
    public String getId() {
        return id;
    }

    protected abstract String getCommandType();

    public abstract T apply(T currentState);

    public boolean alreadyAppliedToState(T currentState) {
        return false;
    }

    public String getCommandTypeForError() {
        return commandType;
    }
}
