/*
 * Keeps a persisted FIFO queue of device commands on a PersistentSnapshotCommandStore. Each change
 * (appending, pushing to the front or dropping the head) is a private CommandWrapper that the
 * store applies to a copy of its CommandQueueWrapper and then saves. The caller's load listener
 * gets the bare LinkedList once loading ends, or null if the store held no state.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.CommandWrapper;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

import java.util.LinkedList;

public class DeviceCommandQueue {

    PersistentSnapshotCommandStore<CommandQueueWrapper> store;
    protected final String storeName = "DeviceCommandQueue";

    public DeviceCommandQueue(Persistence persistence, final PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> loadListener) {

        // Unwraps the queue for the caller's listener, passing null when the loaded state is null.
        PersistentSnapshotCommandStore.LoadListener<CommandQueueWrapper> LoadListener = new PersistentSnapshotCommandStore.LoadListener<CommandQueueWrapper>() {

            @Override
            public void onPersistedStateLoadingFinished(CommandQueueWrapper loadedState) {
                applyLoadedState(loadedState);
            }

            public void applyLoadedState(CommandQueueWrapper state) {
                if (loadListener != null)
                    loadListener.onPersistedStateLoadingFinished(
                            (state != null) ? state.queue : null);
            }
        };
        // getPersistenceKey runs during construction, so an override must not read subclass
        // fields.
        store = new PersistentSnapshotCommandStore<>(persistence, getPersistenceKey(), CommandQueueWrapper.class, LoadListener);

    }

    public void enqueue(Command<Device> command) {
        Command<CommandQueueWrapper> addCommand = new AddCommand(command);
        store.applyCommand(addCommand);
    }

    /**
     * Puts the command at the head, so the next pollCommand returns it ahead of anything queued
     * earlier.
     */
    public void enqueueFirst(Command<Device> command) {
        Command<CommandQueueWrapper> addTopCommand = new AddTopCommand(command);
        store.applyCommand(addTopCommand);
    }

    /**
     * Peeks the head of a snapshot copy, then applies a PollCommand that drops the head from the
     * stored queue: with [a, b] stored it returns a and leaves [b]. With no snapshot it returns
     * null without polling; an empty queue gives null and the poll changes nothing.
     */
    public synchronized Command<Device> pollCommand() {
        CommandQueueWrapper readlyQueue = store.getSnapshot();
        if (readlyQueue == null)
            return null;
        Command<Device> ret = readlyQueue.queue.peek();
        store.applyCommand(new PollCommand());
        return ret;
    }

    /**
     * True while the store has no snapshot as well as for an empty queue.
     */
    public boolean isEmpty() {
        CommandQueueWrapper readlyQueue = store.getSnapshot();
        if (readlyQueue == null)
            return true;
        return readlyQueue.queue.isEmpty();
    }

    protected String getPersistenceKey() {
        return storeName;
    }

    /**
     * Lets each command start from an empty wrapper when handed a null state.
     */
    private CommandQueueWrapper ensureWrapper(CommandQueueWrapper wrapper) {
        return (wrapper != null) ? wrapper : new CommandQueueWrapper();
    }

    private class AddCommand extends CommandWrapper<CommandQueueWrapper> {

        private final Command<Device> command;

        AddCommand(Command<Device> command) {
            this.command = command;
        }

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper state) {
            CommandQueueWrapper wrapper = ensureWrapper(state);
            wrapper.queue.add(command);
            return wrapper;
        }

    }

    private class AddTopCommand extends CommandWrapper<CommandQueueWrapper> {

        private final Command<Device> command;

        AddTopCommand(Command<Device> command) {
            this.command = command;
        }

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper state) {
            CommandQueueWrapper wrapper = ensureWrapper(state);
            wrapper.queue.addFirst(command);
            return wrapper;
        }

    }

    private class PollCommand extends CommandWrapper<CommandQueueWrapper> {

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper state) {
            CommandQueueWrapper wrapper = ensureWrapper(state);
            wrapper.queue.poll();
            return wrapper;
        }

    }

    private class CommandQueueWrapper implements Model {

        private LinkedList<Command<Device>> queue = new LinkedList<>();

        @Override
        public Model copy() {
            CommandQueueWrapper copy = new CommandQueueWrapper();
            copy.queue.addAll(queue);
            return copy;
        }
    }

}
