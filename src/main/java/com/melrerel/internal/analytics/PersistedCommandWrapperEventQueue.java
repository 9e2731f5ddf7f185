/*
 * Keeps pending analytics events in a queue held by a persistent snapshot command store, so they
 * are kept through the given persistence. Each change is a command applied to the store: add
 * applies an append, and poll applies a removal of the head. Reads wait for loading: the store's
 * load listener releases a latch, a helper thread's future waits on that latch, and isEmpty blocks
 * on the future. Peek and poll call isEmpty first. Add does not wait for loading.
 */
package com.melrerel.internal.analytics;

import androidx.annotation.RestrictTo;

import com.melrerel.analytics.Event;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.commandstore.Model;
import com.melrerel.internal.commandstore.PersistentSnapshotCommandStore;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.util.NamedThreadsFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

@RestrictTo(LIBRARY_GROUP)
public class PersistedCommandWrapperEventQueue implements EventQueue {

    private static final String PERSISTENCE_KEY = "AnalyticsEventQueue";
    private final Logger devLog = LoggerFactory.getDevLogger();

    private PersistentSnapshotCommandStore<EventsQueueWrapper> eventQueue;
    private ExecutorService loadingWaitingThread = Executors.newSingleThreadExecutor(new NamedThreadsFactory("EventsQueue thread"));
    /**
     * Released once, by the load listener. Until then every isEmpty call blocks, and so do peek
     * and poll.
     */
    CountDownLatch finishedLoading = new CountDownLatch(1);
    private Callable<Boolean> onFinishedLoadingCallable = new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
            finishedLoading.await();
            return true;
        }
    };
    /**
     * Submitted during field initialisation, before the constructor body creates the store, so the
     * wait starts at once. The single-thread executor runs only this one task.
     */
    private Future<Boolean> isReady = loadingWaitingThread.submit(onFinishedLoadingCallable);


    public PersistedCommandWrapperEventQueue(Persistence persistence) {
        PersistentSnapshotCommandStore.LoadListener<EventsQueueWrapper> onFinishLoading = new PersistentSnapshotCommandStore.LoadListener<EventsQueueWrapper>() {
            @Override
            public void onPersistedStateLoadingFinished(EventsQueueWrapper persistedState) {
                finishedLoading.countDown();
            }
        };
        // The store is created with the listener that counts down the latch. If the store never
        // reports loading finished, reads block with no timeout.
        this.eventQueue = new PersistentSnapshotCommandStore<>(persistence, PERSISTENCE_KEY, EventsQueueWrapper.class, onFinishLoading);
    }

    @Override
    public Event peek() {
        if (isEmpty()) {
            return null;
        }
        return eventQueue.getSnapshot().queue.peek();
    }

    @Override
    public Event poll() {
        if (isEmpty()) {
            return null;
        }
        // Takes the head from the current snapshot, then records the removal as a command so the
        // store applies it to its state.
        Event event = eventQueue.getSnapshot().queue.poll();
        PollEventCommand pollCommand = new PollEventCommand();
        eventQueue.applyCommand(pollCommand);
        return event;
    }

    @Override
    public void add(Event event) {
        AddEventCommand addEvent = new AddEventCommand(event);
        eventQueue.applyCommand(addEvent);
    }

    @Override
    public boolean isEmpty() {
        // Blocks until the persisted state has loaded. A null snapshot counts as empty. If the
        // wait is interrupted or fails, the queue is reported as empty.
        try {
            isReady.get();
            EventsQueueWrapper snapshot = eventQueue.getSnapshot();
            if (snapshot == null) {
                return true;
            }
            return snapshot.queue.size() < 1;
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Store model: a thread-safe queue. copy returns a new wrapper holding the same event
     * references in the same order.
     */
    private static class EventsQueueWrapper implements Model {
        private ConcurrentLinkedQueue<Event> queue = new ConcurrentLinkedQueue<Event>();

        @Override
        public Model copy() {
            EventsQueueWrapper copy = new EventsQueueWrapper();
            copy.queue.addAll(queue);
            return copy;
        }
    }

    private static class AddEventCommand extends Command<EventsQueueWrapper> {
        private final Event event;

        AddEventCommand(Event event) {
            this.event = event;
        }

        @Override
        protected String getCommandType() {
            return null;
        }

        @Override
        public EventsQueueWrapper apply(EventsQueueWrapper currentState) {
            // With no prior state, the first add creates the model.
            if (currentState == null) {
                currentState = new EventsQueueWrapper();
            }
            currentState.queue.add(event);

            return currentState;
        }
    }

    private static class PollEventCommand extends Command<EventsQueueWrapper> {

        @Override
        protected String getCommandType() {
            return null;
        }

        @Override
        public EventsQueueWrapper apply(EventsQueueWrapper currentState) {
            // Polling with no state leaves it null instead of creating an empty model.
            if (currentState == null) {
                return null;
            }
            currentState.queue.poll();

            return currentState;
        }
    }
}
