/*
 * Keeps device commands by numeric request id, in a persisted list plus an in-memory map from id
 * to command. When loading ends, the persisted list is handed to the caller's load listener and
 * the store is then cleared, so those commands are passed on once and not kept. Adds and removes
 * are private CommandWrappers applied by PersistentSnapshotCommandStore.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.CommandWrapper;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceNetworkCommandList {

    final static String storeName = "NetworkCommandList";
    private volatile PersistentSnapshotCommandStore<ListWrapper> store;

    /**
     * Set when the load listener runs before the constructor has assigned store; read and written
     * only under this object's lock.
     */
    private boolean clearPending;
    /**
     * Filled as AddCommand runs and not part of the persisted list, so it does not survive a
     * restart and ClearCommand leaves it as is.
     */
    private Map<Long, Command<Device>> commandsById = new ConcurrentHashMap<>();

    public DeviceNetworkCommandList(Persistence persistence, final PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> loadListener) {

        PersistentSnapshotCommandStore.LoadListener<ListWrapper> LoadListener = new PersistentSnapshotCommandStore.LoadListener<ListWrapper>() {

            @Override
            public void onPersistedStateLoadingFinished(ListWrapper loadedState) {
                applyLoadedState(loadedState);
            }

            public void applyLoadedState(ListWrapper state) {
                if (loadListener != null)
                    loadListener.onPersistedStateLoadingFinished(
                            (state != null) ? state.list : null);
                // After the loaded commands are handed over, the store is emptied, so the listener
                // is the only holder of them. When this runs before the constructor has assigned
                // the store, the constructor applies the clear.
                synchronized (DeviceNetworkCommandList.this) {
                    if (store != null) {
                        store.applyCommand(new ClearCommand());
                    } else {
                        clearPending = true;
                    }
                }
            }
        };

        store = new PersistentSnapshotCommandStore<>(persistence, storeName, ListWrapper.class,
                LoadListener);
        // Uses the same lock as the listener, so the clear is applied exactly once whichever side
        // runs first.
        synchronized (this) {
            if (clearPending) {
                clearPending = false;
                store.applyCommand(new ClearCommand());
            }
        }

    }

    public void addCommand(long requestId, Command<Device> command) {
        Command<ListWrapper> addCommand = new AddCommand(requestId, command);
        store.applyCommand(addCommand);
    }

    /**
     * Reads the command before removing it, so an unknown id gives null. While the store is still
     * loading, adds are buffered and the map is not yet filled, so an id just added can also give
     * null.
     */
    public synchronized Command<Device> removeCommand(long requestId) {
        Command<Device> toRemove = commandsById.get(requestId);
        Command<ListWrapper> removeCommand = new RemoveCommand(requestId);
        store.applyCommand(removeCommand);
        return toRemove;
    }

    private ListWrapper ensureWrapper(ListWrapper wrapper) {
        return (wrapper != null) ? wrapper : new ListWrapper();
    }

    private class AddCommand extends CommandWrapper<ListWrapper> {

        private final long id;
        private final Command<Device> command;

        AddCommand(long id, Command<Device> command) {
            this.id = id;
            this.command = command;
        }

        @Override
        public ListWrapper apply(ListWrapper wrapper) {
            ListWrapper w = ensureWrapper(wrapper);
            w.list.add(command);
            commandsById.put(id, command);
            return w;
        }
    }

    private class RemoveCommand extends CommandWrapper<ListWrapper> {

        private final long id;

        RemoveCommand(long id) {
            this.id = id;
        }

        @Override
        public ListWrapper apply(ListWrapper wrapper) {
            ListWrapper w = ensureWrapper(wrapper);
            // For an unknown id, removed is null, which matches nothing in a list of non-null
            // commands.
            Command<Device> removed = commandsById.remove(id);
            w.list.remove(removed);
            return w;
        }
    }

    private class ClearCommand extends CommandWrapper<ListWrapper> {

        @Override
        public ListWrapper apply(ListWrapper state) {
            return new ListWrapper();
        }

    }


    private class ListWrapper implements Model {

        private LinkedList<Command<Device>> list = new LinkedList<>();

        @Override
        public Model copy() {
            // Shallow copy: a new list holding the same Command objects.
            ListWrapper copy = new ListWrapper();
            copy.list.addAll(list);
            return copy;
        }
    }

}
