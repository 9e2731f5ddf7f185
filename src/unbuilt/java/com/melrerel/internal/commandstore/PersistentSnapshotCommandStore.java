/*
 * Keeps a model in memory, persists it under a key, and changes it only through Commands applied
 * to a copy, saving after each change. The constructor starts loading the stored model; until
 * LoadCallback reports loaded, applyCommand only buffers commands. When loading ends, successfully
 * or not, a single-thread executor applies the buffered commands in arrival order, saves, marks
 * the store loaded, and then tells the load listener once.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.util.NamedThreadFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersistentSnapshotCommandStore<T extends Model> implements SnapshotCommandStore<T> {

    private final Logger log = LoggerFactory.getSilentLogger();

    private final String storeKey;
    private Persistence persistence;
    private Class<T> modelClass;
    private ModelHolder<T> state = new ModelHolder<>();
    private LoadListener<T> loadListener;
    private final LoadCallback loadCallback = new LoadCallback();

    public PersistentSnapshotCommandStore(Persistence persistence, String persistenceKey,
                                          Class<T> modelClass, LoadListener<T> loadListener) {
        this.persistence = persistence;
        this.storeKey = persistenceKey;
        this.modelClass = modelClass;
        this.loadListener = loadListener;
        loadPersistedState();
    }

    public PersistentSnapshotCommandStore(Persistence persistence, String persistenceKey,
                                          Class<T> modelClass) {
        this(persistence, persistenceKey, modelClass, null);
    }

    public void setLoadListener(LoadListener<T> loadListener) {
        this.loadListener = loadListener;
        // A listener set after loading has finished is notified right away instead of waiting for
        // the load callback.
        if (loadCallback.isLoaded()) {
            log.d(" persistent command store has already finished when got here");
            notifyLoadListener();
        }
    }

    @Override
    public void applyCommand(Command<T> command) {
        // The check and the buffering share the store's lock with LoadCallback.run, so a command
        // is either buffered before run drains the queue or applied after loaded is set, never
        // dropped between the two.
        if (enqueueIfNotLoaded(command)) {
            applyToState(command);
        }
    }

    // commands arriving before the persisted state is loaded are buffered and applied after loading
    private synchronized boolean enqueueIfNotLoaded(Command<T> command) {
        boolean wasLoaded = loadCallback.isLoaded();
        if (!wasLoaded) {
            loadCallback.enqueue(command);
        }
        return wasLoaded;
    }

    private synchronized void applyToState(Command<T> command) {
        log.d("apply", command);
        T copy = state.getModelCopy();
        T newState = command.apply(copy);
        state.setModel(newState);
        saveState();
    }

    private void notifyLoadListener() {
        LoadListener<T> listener = takeLoadListener();
        if (listener != null) {
            listener.onPersistedStateLoadingFinished(getSnapshot());
        }
    }

    /**
     * Clears the field while handing it back, so the listener is called at most once even if
     * setLoadListener and LoadCallback.run both reach notifyLoadListener.
     */
    private synchronized LoadListener<T> takeLoadListener() {
        LoadListener<T> listener = loadListener;
        loadListener = null;
        return listener;
    }

    @Override
    public T getSnapshot() {
        // Returns null while no model is held instead of asking for a copy.
        return (state.getModel() != null) ? state.getModelCopy() : null;
    }

    private void loadPersistedState() {
        persistence.load(storeKey, modelClass, loadCallback);
    }

    private void saveState() {
        T currentState = state.getModel();
        if (currentState != null)
            persistence.save(storeKey, state.getModelCopy());
    }

    private class LoadCallback implements Persistence.PersistenceLoadListener<T>, Runnable {


        private final ExecutorService executor = Executors
                .newSingleThreadExecutor(new NamedThreadFactory("InitCommandsBuffer "
                        + PersistentSnapshotCommandStore.this.getClass().getSimpleName()
                        + " thread"));
        private Queue<Command<T>> pendingCommands = new ConcurrentLinkedQueue<>();
        private boolean loaded = false;

        @Override
        public void onLoadFinished(T loadedModel) {
            applyLoadedModel(loadedModel);
        }

        public void applyLoadedModel(T loadedModel) {
            // A failed load never reaches this, so the held model is only replaced on success.
            state.setModel(loadedModel);
            // run is deferred to the executor thread rather than executed inside the persistence
            // callback.
            executor.execute(this);
        }

        @Override
        public void onLoadFailed(Exception exception) {
            log.e("Failed loading from persistence", exception.getMessage());
            executor.execute(this);
        }

        private void enqueue(Command<T> command) {
            pendingCommands.add(command);
        }

        private boolean isLoaded() {
            return loaded;
        }

        @Override
        public void run() {
            synchronized (PersistentSnapshotCommandStore.this) {
                T state = PersistentSnapshotCommandStore.this.state.getModelCopy();
                // Replays buffered commands in arrival order on one working copy, then saves once.
                while (!pendingCommands.isEmpty()) {
                    Command<T> command = pendingCommands.poll();
                    state = command.apply(state);
                }
                PersistentSnapshotCommandStore.this.state.setModel(state);
                saveState();
                // Set inside the lock so applyCommand sees it together with the drained buffer.
                loaded = true;
            }
            // Called after the lock is released and loaded is set, so a listener that calls
            // applyCommand has its command applied at once rather than buffered.
            notifyLoadListener();
        }

    }

    public interface LoadListener<T> {

        void onPersistedStateLoadingFinished(T loadedState);

    }

}
