/*
 * Persisted FIFO queue of device commands, with front insertion, held as a CommandQueueWrapper
 * inside a PersistentSnapshotCommandStore. Every add, addTop and poll is wrapped as a store
 * command, so each change goes through the store's buffering until load finishes and is saved
 * after it is applied. Reads take the store's snapshot, and a null snapshot counts as an empty
 * queue.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.CommandWrapper;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

import java.util.LinkedList;

public class DeviceCommandQueue {

    protected final String PERSISTENCE_KEY = "DeviceCommandQueue";

    PersistentSnapshotCommandStore<CommandQueueWrapper> commandDeque;

    /**
     * The listener receives the raw command list, or null when the store had no state, after
     * loading and the replay of buffered commands.
     */
    public DeviceCommandQueue(Persistence persistence, final PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> listener) {

        commandDeque = new PersistentSnapshotCommandStore<>(persistence, getPersistenceKey(), CommandQueueWrapper.class, new PersistentSnapshotCommandStore.LoadListener<CommandQueueWrapper>() {

            @Override
            public void onPersistedStateLoadingFinished(CommandQueueWrapper result) {
                if (listener != null) {
                    listener.onPersistedStateLoadingFinished(result != null ? result.queue : null);
                }
            }
        });
    }

    public void add(Command<Device> command) {
        AddCommand addCommand = new AddCommand(command);
        commandDeque.applyCommand(addCommand);
    }

    public void addTop(Command<Device> command) {
        AddTopCommand addTopCommand = new AddTopCommand(command);
        commandDeque.applyCommand(addTopCommand);
    }

    /**
     * The head is read from a snapshot and then removed through PollCommand. The method is
     * synchronized so that two pollers cannot both peek the same head before either removal is
     * applied.
     */
    public synchronized Command<Device> poll() {
        CommandQueueWrapper internalDequeState = commandDeque.getSnapshot();
        if (internalDequeState == null) {
            return null;
        }
        Command<Device> polledCommand = internalDequeState.queue.peek();
        commandDeque.applyCommand(new PollCommand());
        return polledCommand;
    }

    public boolean isEmpty() {
        CommandQueueWrapper internalDequeState = commandDeque.getSnapshot();
        if (internalDequeState == null) {
            return true;
        }
        return internalDequeState.queue.isEmpty();
    }

    /**
     * Overridable so that subclasses can keep a separate persisted queue under another key.
     */
    protected String getPersistenceKey() {
        return PERSISTENCE_KEY;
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

    private class AddCommand extends CommandWrapper<CommandQueueWrapper> {

        private final Command<Device> command;

        AddCommand(Command<Device> command) {
            this.command = command;
        }

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper deque) {
            // The state is null for the first command when nothing was stored, so an empty wrapper
            // is created.
            deque = verifyInitialization(deque);
            deque.queue.add(command);
            return deque;
        }
    }

    private class AddTopCommand extends CommandWrapper<CommandQueueWrapper> {

        private final Command<Device> command;

        AddTopCommand(Command<Device> command) {
            this.command = command;
        }

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper deque) {
            deque = verifyInitialization(deque);
            // A command added here is returned by the next poll, ahead of everything queued with
            // add.
            deque.queue.addFirst(command);
            return deque;
        }
    }

    private class PollCommand extends CommandWrapper<CommandQueueWrapper> {

        PollCommand() {
        }

        @Override
        public CommandQueueWrapper apply(CommandQueueWrapper deque) {
            deque = verifyInitialization(deque);
            // On an empty queue LinkedList.poll returns null, so polling empty state leaves it
            // unchanged.
            deque.queue.poll();
            return deque;
        }
    }

    private CommandQueueWrapper verifyInitialization(CommandQueueWrapper deque) {
        if (deque != null) {
            return deque;
        }
        return new CommandQueueWrapper();
    }
}
