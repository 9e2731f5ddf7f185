/*
 * Keeps one Model state in memory, changes it only through commands and saves it to persistence
 * under a key after each change. Construction starts an asynchronous load. Commands applied before
 * it finishes are queued in InitCommandsBuffer, then replayed in order on the loaded state, or on
 * null after a failure, on a single background thread. After that, commands apply directly under
 * the store's lock. The one-shot load listener fires after the replay, or right away when it is
 * set after loading has finished.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.util.NamedThreadsFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersistentSnapshotCommandStore<T extends Model> implements SnapshotCommandStore<T> {

    private final Logger devLog = LoggerFactory.getDevLogger();


    private Persistence persistence;
    private Class<T> typeToken;
    private final String persistenceKey;
    /**
     * Holds the current state, which is null until something is loaded or produced by a command.
     */
    private SynchronizedModelWrapper<T> cachedStateWrapper = new SynchronizedModelWrapper<>();
    private LoadListener<T> loadListener;
    private final InitCommandsBuffer commandsBuffer = new InitCommandsBuffer();

    // Holds commands applied before the persisted state has been loaded and replays them on top of it
    private class InitCommandsBuffer implements Runnable, Persistence.PersistenceLoadListener<T> {
        /**
         * Replay runs on this dedicated thread rather than on the persistence callback thread.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadsFactory(
                "InitCommandsBuffer " + PersistentSnapshotCommandStore.this.getClass().getSimpleName() + " thread"));
        private Queue<Command<T>> preInitCommandQueue = new ConcurrentLinkedQueue<>();
        private boolean finished = false;

        @Override
        public void onLoadFinished(T result) {
            // Stored before replay so that getSnapshot can see the loaded state while buffered
            // commands are pending.
            cachedStateWrapper.set(result);
            executor.execute(this);
        }

        @Override
        public void onLoadFailed(Exception exception) {
            // The buffered commands are replayed without a loaded state, so initialization still
            // finishes on this path.
            devLog.e("Failed loading from persistence", exception.getMessage());
            executor.execute(this);
        }

        private void addCommand(Command<T> command) {
            preInitCommandQueue.add(command);
        }

        private boolean finished() {
            return finished;
        }

        @Override
        public void run() {
            synchronized (PersistentSnapshotCommandStore.this) {
                // Replay works on a copy, and the result replaces the cache only when all buffered
                // commands have run.
                T cachedStateReference = cachedStateWrapper.get() != null ? cachedStateWrapper.getCopy() : null;

                while (!preInitCommandQueue.isEmpty()) {
                    Command<T> command = preInitCommandQueue.poll();
                    // Buffered commands run in arrival order on a copy of the loaded object. When
                    // nothing was stored, the first command receives null.
                    cachedStateReference = command.apply(cachedStateReference);
                }
                cachedStateWrapper.set(cachedStateReference);
                save();
                // Set under the same lock as the buffering check, so no command can be buffered
                // after the drain and then lost.
                finished = true;
            }

            // Called outside the lock so that the listener can call back into the store.
            notifyListener();
        }
    }

    public interface LoadListener<T> {
        void onPersistedStateLoadingFinished(final T result);
    }

    /**
     * The listener is assigned before loading starts, so a load that completes quickly still
     * reaches it.
     */
    public PersistentSnapshotCommandStore(Persistence persistence, String key, Class<T> typeToken, LoadListener<T> loadListener) {
        this.persistence = persistence;
        this.persistenceKey = key;
        this.typeToken = typeToken;
        this.loadListener = loadListener;
        loadState();
    }

    public PersistentSnapshotCommandStore(Persistence persistence, String key, Class<T> typeToken) {
        this(persistence, key, typeToken, null);
    }

    /**
     * A listener set after initialization is notified immediately, with the current snapshot.
     */
    public void setOnLoadListener(LoadListener<T> loadListener) {
        this.loadListener = loadListener;
        if (commandsBuffer.finished()) {
            devLog.d(" persistent command store has already finished when got here");
            notifyListener();
        }
    }

    @Override
    public void applyCommand(Command<T> command) {
        boolean initialized = addCommandToBufferIfNotFinishedInitialization(command);
        if (initialized) {
            applyCommandOnState(command);
        }
    }

    private synchronized boolean addCommandToBufferIfNotFinishedInitialization(Command<T> command) {
        boolean isInitialized = commandsBuffer.finished();
        if (!isInitialized) {
            commandsBuffer.addCommand(command);
        }
        return isInitialized;
    }

    private synchronized void applyCommandOnState(Command<T> command) {
        devLog.d("apply", command);

        // The command receives a copy, and the cache is replaced only with the value the command
        // returns.
        T state = cachedStateWrapper.getCopy();
        state = command.apply(state);
        cachedStateWrapper.set(state);

        save();
    }

    // The listener is notified at most once
    private void notifyListener() {
        LoadListener<T> loadListenerCopy = popLoadListener();
        if (loadListenerCopy != null) {
            loadListenerCopy.onPersistedStateLoadingFinished(getSnapshot());
        }
    }

    /**
     * Clearing the field under the lock means that concurrent callers get the listener at most
     * once.
     */
    private synchronized LoadListener<T> popLoadListener() {
        LoadListener<T> loadListenerCopy = loadListener;
        loadListener = null;
        return loadListenerCopy;
    }

    @Override
    public T getSnapshot() {
        // Callers get getCopy rather than the cached object, so changing a snapshot does not alter
        // the stored state.
        return cachedStateWrapper.get() != null ? cachedStateWrapper.getCopy() : null;
    }

    private void loadState() {
        persistence.load(persistenceKey, typeToken, commandsBuffer);
    }

    private void save() {
        // A null state is never written, so a store with no state leaves the persisted value as it
        // was.
        if (cachedStateWrapper.get() != null) {
            persistence.save(persistenceKey, cachedStateWrapper.getCopy());
        }
    }
}
