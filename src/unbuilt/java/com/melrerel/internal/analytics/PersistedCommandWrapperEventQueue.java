/*
 * Keeps analytics events in a FIFO queue held by a PersistentSnapshotCommandStore built on the
 * given Persistence. Every change goes through a command: add applies an AddEventCommand and poll
 * applies a PollEventCommand, each editing an EventsQueueWrapper. Reads wait for the persisted
 * state to load. A task on a single-thread executor blocks on a latch that the store's load
 * listener releases, and isEmpty waits on that task's future. peek and poll call isEmpty first, so
 * they wait too, while add does not.
 */
package com.melrerel.internal.analytics;

import com.melrerel.analytics.Event;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.commandstore.Model;
import com.melrerel.internal.commandstore.PersistentSnapshotCommandStore;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.util.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PersistedCommandWrapperEventQueue implements EventQueue {
    private static final String STORE_NAME = "AnalyticsEventQueue";
    private final Logger logger = LoggerFactory.getDebugLogger();

    private PersistentSnapshotCommandStore<EventsQueueWrapper> snapshotStore;
    private ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("EventsQueue thread"));

    /**
     * A count of one means the listener's single countDown opens the latch for good.
     */
    CountDownLatch loadLatch = new CountDownLatch(1);
    // Blocks until the persisted queue state has been loaded
    private Callable<Boolean> loadTask =
            new Callable<Boolean>() {
                public Boolean awaitLoad() throws Exception {
                    loadLatch.await();
                    return true;
                }

                public Boolean call() throws Exception {
                    return awaitLoad();
                }
            };

    /**
     * Submitted during field initialization, before the constructor body creates the store, so the
     * executor thread may already be waiting on loadLatch when the listener is registered.
     */
    private Future<Boolean> loadFuture = executor.submit(loadTask);

    public PersistedCommandWrapperEventQueue(Persistence persistence) {
        PersistentSnapshotCommandStore.LoadListener loadListener =
                new PersistentSnapshotCommandStore.LoadListener() {
                    // The loaded model is not used here; the latch only marks that loading has
                    // finished.
                    public void onLoaded(EventsQueueWrapper model) {
                        loadLatch.countDown();
                    }

                    @Override
                    public void onPersistedStateLoadingFinished(Object model) {
                        onLoaded((EventsQueueWrapper) model);
                    }
                };

        snapshotStore =
                new PersistentSnapshotCommandStore<>(
                        persistence, STORE_NAME, EventsQueueWrapper.class, loadListener);
    }

    @Override
    public Event peek() {
        // isEmpty waits for the load and returns true for a null snapshot, so the snapshot read
        // below was non-null at that check.
        if (isEmpty()) {
            return null;
        }

        EventsQueueWrapper model = snapshotStore.getSnapshot();
        return model.queue.peek();
    }

    @Override
    public Event poll() {
        if (isEmpty()) {
            return null;
        }

        EventsQueueWrapper model = snapshotStore.getSnapshot();
        // The returned event is read from the snapshot, and the removal is then recorded by
        // applying PollEventCommand to the store.
        Event event = model.queue.poll();
        PollEventCommand pollEventCommand = new PollEventCommand();
        snapshotStore.applyCommand(pollEventCommand);

        return event;
    }

    @Override
    public void add(Event event) {
        // add does not wait for loading; the command goes to the store right away.
        AddEventCommand addEventCommand = new AddEventCommand(event);
        snapshotStore.applyCommand(addEventCommand);
    }

    @Override
    public boolean isEmpty() {
        // A null snapshot means nothing was ever added and counts as empty. If waiting is
        // interrupted or fails, this returns true, so callers treat the queue as empty for now.
        try {
            // Blocks until loadLatch is released; once the future has completed, later calls
            // return at once.
            loadFuture.get();
            EventsQueueWrapper snapsot = snapshotStore.getSnapshot();
            if (snapsot == null) {
                return true;
            }

            return snapsot.queue.size() < 1;
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Removes the head of the model, and a null model, meaning no state yet, stays null.
     */
    private class PollEventCommand extends Command<EventsQueueWrapper> {

        @Override
        protected String getCommandType() {
            return null;
        }

        @Override
        public EventsQueueWrapper apply(EventsQueueWrapper model) {
            if (model == null) {
                return null;
            }

            model.queue.poll();

            return model;
        }
    }

    /**
     * Appends to the model, first creating an empty wrapper when there is no state yet. Example:
     * on a fresh store isEmpty is true, add(e) yields a wrapper holding [e], and isEmpty then
     * returns false.
     */
    private class AddEventCommand extends Command<EventsQueueWrapper> {

        private final Event event;

        AddEventCommand(Event event) {
            this.event = event;
        }

        @Override
        protected String getCommandType() {
            return null;
        }

        @Override
        public EventsQueueWrapper apply(EventsQueueWrapper model) {
            if (model == null) {
                model = new EventsQueueWrapper();
            }

            model.queue.add(event);

            return model;
        }
    }


    private class EventsQueueWrapper implements Model {
        private ConcurrentLinkedQueue<Event> queue = new ConcurrentLinkedQueue<>();

        @Override
        public Model copy() {
            EventsQueueWrapper model = new EventsQueueWrapper();
            model.queue.addAll(queue);
            return model;
        }
    }
}
