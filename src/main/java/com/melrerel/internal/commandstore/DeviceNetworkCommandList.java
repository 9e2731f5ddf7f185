/*
 * Tracks device commands sent over the network, keyed by request id, in a persisted list plus an
 * in-memory map from id to command. On load, the persisted list is passed to the listener and then
 * cleared, so earlier entries are handed over once rather than kept. add records a command in both
 * structures, and getAndRemove looks up the id in the map and removes the command from both. The
 * map is not persisted, so after a restart it holds only ids added since then.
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

    static final String PERSISTENCE_KEY = "NetworkCommandList";

    /**
     * Volatile because the load callback may read it on another thread while the constructor
     * assigns it.
     */
    private volatile PersistentSnapshotCommandStore<ListWrapper> networkCommandList;

    /**
     * Set when the load callback runs before the field above is assigned, and consumed by the
     * constructor.
     */
    private boolean clearPending;

    private class ListWrapper implements Model {
        private LinkedList<Command<Device>> list = new LinkedList<>();

        @Override
        public Model copy() {
            ListWrapper copy = new ListWrapper();
            copy.list.addAll(list);
            return copy;
        }
    }

    private Map<Long, Command<Device>> networkRequestMap = new ConcurrentHashMap<>();

    public DeviceNetworkCommandList(Persistence persistence, final PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> listener) {

        networkCommandList = new PersistentSnapshotCommandStore<>(persistence, PERSISTENCE_KEY, ListWrapper.class,
                new PersistentSnapshotCommandStore.LoadListener<ListWrapper>() {

                    @Override
                    public void onPersistedStateLoadingFinished(ListWrapper result) {
                        if (listener != null) {
                            listener.onPersistedStateLoadingFinished(result != null ? result.list : null);
                        }
                        // Persisted in-flight commands are handed over once, then the stored list is reset
                        synchronized (DeviceNetworkCommandList.this) {
                            if (networkCommandList != null) {
                                // The callback can run before the constructor has assigned this field,
                                // and in that case the constructor applies the clear.
                                networkCommandList.applyCommand(new ClearCommand());
                            } else {
                                clearPending = true;
                            }
                        }
                    }
                });
        // Lock shared with the callback, so the clear is applied exactly once whichever side runs
        // second.
        synchronized (this) {
            if (clearPending) {
                clearPending = false;
                networkCommandList.applyCommand(new ClearCommand());
            }
        }
    }

    public void add(long id, Command<Device> command) {
        AddCommand addCommand = new AddCommand(id, command);
        networkCommandList.applyCommand(addCommand);
    }

    /**
     * Returns null for an unknown id. The removal itself goes through the store and may be
     * buffered until load finishes.
     */
    public synchronized Command<Device> getAndRemove(long id) {
        Command<Device> command = networkRequestMap.get(id);
        RemoveCommand removeCommand = new RemoveCommand(id);
        networkCommandList.applyCommand(removeCommand);
        return command;
    }

    private ListWrapper verifyInitialization(ListWrapper list) {
        if (list != null) {
            return list;
        }
        return new ListWrapper();
    }

    private class AddCommand extends CommandWrapper<ListWrapper> {

        private final Command<Device> command;
        private final long id;

        AddCommand(long id, Command<Device> command) {
            this.id = id;
            this.command = command;
        }

        @Override
        public ListWrapper apply(ListWrapper list) {
            list = verifyInitialization(list);
            list.list.add(command);
            // The map entry is written only when the command is applied, not when add is called.
            networkRequestMap.put(id, command);
            return list;
        }
    }

    private class RemoveCommand extends CommandWrapper<ListWrapper> {
        private final long id;

        RemoveCommand(long id) {
            this.id = id;
        }

        @Override
        public ListWrapper apply(ListWrapper list) {
            list = verifyInitialization(list);
            // For an unknown id the command is null, and the list removal finds nothing to remove.
            Command<Device> command = networkRequestMap.remove(id);
            list.list.remove(command);
            return list;
        }
    }

    private class ClearCommand extends CommandWrapper<ListWrapper> {

        @Override
        public ListWrapper apply(ListWrapper currentState) {
            // Discards the current list entirely, but leaves networkRequestMap untouched.
            return new ListWrapper();
        }
    }
}
