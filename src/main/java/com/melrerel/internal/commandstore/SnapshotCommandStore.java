package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;

/**
 * Applies commands to a state and hands out snapshots of it.
 */
public interface SnapshotCommandStore<T> {
    void applyCommand(Command<T> command);

    T getSnapshot();
}
