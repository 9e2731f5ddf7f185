/*
 * Implements the bus with one channel per key; each channel fixes its event class at the first
 * subscription and holds listeners through weak references keyed by the listener's hashCode.
 * Posting walks the channel's listeners on the caller's thread, drops entries whose listener was
 * collected, and submits each delivery to a single-thread executor, so onEvent and onException
 * calls run one at a time in submission order, off the posting thread. The channels map is guarded
 * by synchronizing on itself, while listener maps are concurrent and need no lock. Channels are
 * never removed once created.
 */
package com.melrerel.internal.eventbus;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.util.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBusImpl implements EventBus {
    private final Logger logger = LoggerFactory.getLogger();

    /**
     * Maps each key to its channel; every read and write goes through synchronized(channels).
     */
    private HashMap<String, EventChannel> channels = new HashMap<>();

    /**
     * A pool of one thread: deliveries queue and run strictly in submission order, so a slow
     * listener delays every later delivery on every key.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1, new NamedThreadFactory("EventBus"));

    @Override
    public <T> void subscribe(EventListener<T> list, String key, Class<T> eventWrapperClass) {
        EventChannel<T> channel;
        // Lookup and creation share one lock, so two first subscribers for a key cannot each
        // create a channel and lose one of them.
        synchronized (channels) {
            channel = getChannel(key);
            if (channel == null) {
                //create channel first
                channel = createChannel(key, eventWrapperClass);
            } else {
                // A later subscriber must pass exactly the class the channel was created with;
                // Class.equals rejects a subclass or superclass as well.
                checkEventType(channel, eventWrapperClass);
            }
        }
        ListenerWrapper<T> listenerWrapper = new ListenerWrapper<>(list);
        addListener(channel, listenerWrapper);
    }

    private <T> void checkEventType(EventChannel<T> channel, Class<T> eventClass) {
        if (!channel.eventType.equals(eventClass)) {
            // Thrown to the subscriber's caller before any listener is added, so a mismatched
            // subscribe leaves the channel unchanged.
            throw new ClassCastException("Event type " + eventClass + "doesn't match " + channel.eventType);
        }
    }

    private <T> void addListener(EventChannel<T> channel, ListenerWrapper<T> listenerWrapper) {
        // Keyed by the wrapper's hashCode, which is the listener's own; subscribing the same
        // listener twice leaves one entry, and a listener with an equal hashCode takes over the
        // earlier one's slot.
        channel.listeners.put(listenerWrapper.hashCode(), listenerWrapper);
    }

    private <T> EventChannel<T> createChannel(String key, Class<T> eventWrapperClass) {
        EventChannel<T> channel;
        channel = new EventChannel<>(eventWrapperClass);
        channels.put(key, channel);
        return channel;
    }

    @Override
    public <T> void unsubscribe(EventListener<T> tEventListener, String key) {
        EventChannel<T> channel = getChannel(key);
        if (channel == null) {
            return;
        }

        // Removal works because the map key is the listener's hashCode, which
        // ListenerWrapper.hashCode delegates to; an unknown key or listener does nothing, and the
        // channel stays even when empty.
        channel.listeners.remove(tEventListener.hashCode());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void postEvent(final String key, T event) {
        logger.d("Posting event", key, event);
        EventChannel<T> channel = getChannel(key);
        // An unknown key or an empty channel only logs; the event is not kept for later
        // subscribers.
        if (channel == null || channel.listeners.size() == 0) {
            logger.i("no listeners for event: " + key);
            return;
        }
        Iterator<Map.Entry<Integer, ListenerWrapper<T>>> iterator = channel.listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            final ListenerWrapper listenerWrapper = iterator.next().getValue();
            // A null referent means the listener was garbage collected after subscribing.
            final EventListener listener = (EventListener) listenerWrapper.listenerRef.get();
            if (listener == null) {
                // Removing through the iterator is supported on ConcurrentHashMap views and keeps
                // dead wrappers out of later posts.
                iterator.remove();
                continue;
            }
            // This only queues the delivery; the listener is read again on the executor thread, so
            // one collected in between is skipped there.
            listenerWrapper.dispatch(key, event);
        }
    }

    @Override
    public void postException(String key, Exception e) {
        logger.d("Posting exception", key, e);
        EventChannel channel = getChannel(key);
        if (channel == null || channel.listeners.size() == 0) {
            logger.i("no listeners for event: " + key);
            return;
        }
        Iterator<Map.Entry<Integer, ListenerWrapper>> iterator = channel.listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            final ListenerWrapper listenerWrapper = iterator.next().getValue();
            // Unlike postEvent, this strong reference is captured by the submitted task, so the
            // listener stays reachable until onException has run.
            EventListener listener = (EventListener) listenerWrapper.listenerRef.get();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            // Like events, exceptions are delivered on the executor thread.
            executor.submit(() -> listener.onException(key, e));
        }

    }

    @SuppressWarnings("unchecked")
    private <T> EventChannel<T> getChannel(String key) {
        synchronized (channels) {
            // Unchecked cast: T comes from the caller and is not compared with eventType here;
            // only subscribe compares classes.
            return (EventChannel<T>) channels.get(key);
        }
    }

    /**
     * Per-key state: the event class fixed at creation plus the listeners, held in a
     * ConcurrentHashMap so posts and unsubscribes run without the channels lock.
     */
    private static class EventChannel<T> {
        final Map<Integer, ListenerWrapper<T>> listeners;
        final Class<T> eventType;

        EventChannel(Class<T> eventType) {
            listeners = new ConcurrentHashMap<>();
            this.eventType = eventType;
        }
    }

    private class ListenerWrapper<T> {
        /**
         * Weak, so a subscription alone does not keep a listener alive; once it is collected, the
         * wrapper is pruned on the next post.
         */
        WeakReference<EventListener<T>> listenerRef;

        private ListenerWrapper(EventListener<T> list) {
            listenerRef = new WeakReference<EventListener<T>>(list);
        }

        void dispatch(final String key, final T event) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    EventListener<T> listener = listenerRef.get();
                    if (listener == null) {
                        logger.w("lost reference, can't post event");
                        // Thrown inside the executor task, so it never reaches the poster; onEvent
                        // is simply not called.
                        throw new IllegalArgumentException("Listener cannot be null");
                    }
                    listener.onEvent(key, event);
                }
            });
        }

        @Override
        public int hashCode() {
            // Matches the listener's hashCode while it is alive, so map keys and unsubscribe
            // lookups agree; after collection it returns 0, which no longer matches the key the
            // entry was stored under.
            EventListener<T> listener = listenerRef.get();
            if (listener != null) {
                return listener.hashCode();
            }
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            } else if (obj instanceof EventBusImpl.ListenerWrapper) {
                EventBusImpl.ListenerWrapper<T> other = (EventBusImpl.ListenerWrapper<T>) obj;
                EventListener<T> listener = listenerRef.get();
                if (listener != null) {
                    // Two wrappers are equal when the live listener here equals the other's
                    // referent; once the listener here is collected, the wrapper equals only
                    // itself.
                    return listener.equals(other.listenerRef.get());
                }
            }
            return false;
        }
    }
}
