/*
 * Routes named events to listeners held by weak reference and delivers each on one background
 * thread, so handlers run one at a time in submission order. Subscribers are grouped per event
 * name, and the first subscription fixes the argument class for that name. For names starting with
 * NetworkManager.EVENT_PREFIX, a subscriber is held strongly until an answer arrives. An answer
 * posted while nobody listens is parked and handed to the next subscriber. Registry changes and
 * the park-or-deliver decision share the bus monitor, so a new subscriber either sees an answer or
 * finds it parked.
 */
package com.melrerel.internal.eventbus;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.util.NamedThreadsFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleEventBus implements EventBus {

    /**
     * Wraps one listener; hash and equality follow the referent, so the subscriber is found under
     * the listener's own hash code and loses that identity once the listener is collected.
     */
    private class Subscriber<T> {
        WeakReference<EventListener<T>> reference;
        /**
         * Set for a request's answer: its requester may be held by nothing else (a finished job, a
         * short-lived client), so it is held until the answer is delivered.
         */
        EventListener<T> awaitingAnswer;

        private Subscriber(EventListener<T> listener) {
            this.reference = new WeakReference<>(listener);
        }

        /**
         * Queues delivery instead of calling the listener now, so the posting thread never runs
         * listener code; the referent is read only when the task runs.
         */
        void onEvent(final String key, final T event) {

            eventExecutors.submit(new Runnable() {
                @Override
                public void run() {
                    EventListener<T> listener = reference.get();
                    // The listener was collected between queueing and running: the task ends here
                    // and the event is not delivered.
                    if (listener == null) {
                        devLog.w("lost reference, can't post event");
                        throw new IllegalArgumentException("Listener cannot be null");
                    }
                    listener.onEvent(key, event);
                    // Once the answer is out, the strong hold is dropped so the requester can be
                    // collected.
                    awaitingAnswer = null;
                }
            });

        }

        @Override
        public int hashCode() {
            EventListener<T> ref = reference.get();
            return ref != null ? ref.hashCode() : 0;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }

            if (other == this) {
                return true;
            }

            if (other instanceof SimpleEventBus.Subscriber) {
                @SuppressWarnings("unchecked")
                Subscriber<T> otherSubscriber = (Subscriber<T>) other;
                EventListener<T> ref = reference.get();
                EventListener<T> otherRef = otherSubscriber.reference.get();
                return ref != null && ref.equals(otherRef);
            }

            return false;
        }
    }

    private final Logger devLog = LoggerFactory.getDevLogger();

    /**
     * Maps each event name to its subscriber group; it is touched only under the bus monitor.
     */
    private HashMap<String, EventSubscribers<?>> eventListeners = new HashMap<>();
    /**
     * A request's response (or failure) posted before its requester subscribed: the requester
     * learns the request id, and so the key, only once sendRequest has returned. Handed over on
     * subscribe; the newest 100 are kept, as responses nobody asks for (fire-and-forget) come here too.
     */
    private final Map<String, Object> earlyResponses = new LinkedHashMap<String, Object>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            // Insertion order makes the oldest entry the one dropped: the 101st parked answer
            // evicts the first, and re-posting a parked name replaces its value without moving it.
            return size() > 100;
        }
    };
    private ExecutorService eventExecutors;

    public SimpleEventBus() {
        // One worker thread means deliveries never overlap and keep the order in which they were
        // submitted.
        eventExecutors = Executors.newFixedThreadPool(1, new NamedThreadsFactory("EventBus"));
    }


    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> void subscribe(final EventListener<T> eventListener, final String eventName, Class<T> eventArgsType) {
        EventSubscribers<T> specificEventListeners = getEventListeners(eventName);

        if (specificEventListeners == null) {
            specificEventListeners = addListenersEntry(eventName, eventArgsType);
        } else {
            // A name already in use must be subscribed with the exact same argument class, or
            // ClassCastException is thrown.
            validateEventTypeConsistency(specificEventListeners, eventArgsType);
        }

        Subscriber<T> subscriber = new Subscriber<T>(eventListener);
        // Request-answer names keep the requester strongly until its answer is delivered.
        if (eventName.startsWith(NetworkManager.EVENT_PREFIX)) subscriber.awaitingAnswer = eventListener;
        addListener(specificEventListeners, subscriber);
        // Checked after the subscriber is registered and under the same monitor as parking, so an
        // answer cannot slip between the two; remove hands it to this subscriber only.
        final Object early = earlyResponses.remove(eventName);
        // A parked Exception, as postException stores it, goes to onException; any other value is
        // delivered as the event argument.
        if (early instanceof Exception) {
            eventExecutors.submit(() -> eventListener.onException(eventName, (Exception) early));
        } else if (early != null) {
            subscriber.onEvent(eventName, (T) early);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> void unsubscribe(EventListener<T> eventListeners, String eventName) {
        EventSubscribers<T> specificEventListeners = getEventListeners(eventName);
        if (specificEventListeners == null) return;
        // Removes by the listener's hash code, the same key addListener took from the subscriber;
        // an unknown name or listener changes nothing.
        specificEventListeners.listeners.remove(eventListeners.hashCode());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void postEvent(String eventName, T eventArgs) {
        devLog.d("Posting event", eventName, eventArgs);
        EventSubscribers<T> specificEventListeners = getEventListenersOrKeepResponse(eventName, eventArgs);
        if (specificEventListeners == null || specificEventListeners.listeners.size() == 0) {
            devLog.i("no listeners for event: " + eventName);
            return;
        }

        // The ConcurrentHashMap iterator tolerates concurrent adds and removes, so posting holds
        // no lock and collected subscribers are pruned in place.
        Iterator<Map.Entry<Integer, Subscriber<T>>> i = specificEventListeners.listeners.entrySet().iterator();
        while (i.hasNext()) {
            Subscriber<T> sub = i.next().getValue();
            EventListener<T> listener = sub.reference.get();
            if (listener == null) {
                i.remove();
                continue;
            }
            sub.onEvent(eventName, eventArgs);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void postException(String eventName, Exception exception) {
        devLog.d("Posting exception", eventName, exception);
        EventSubscribers<Object> specificEventListeners = getEventListenersOrKeepResponse(eventName, exception);
        if (specificEventListeners == null || specificEventListeners.listeners.size() == 0) {
            devLog.i("no listeners for event: " + eventName);
            return;
        }

        Iterator<Map.Entry<Integer, Subscriber<Object>>> i = specificEventListeners.listeners.entrySet().iterator();
        while (i.hasNext()) {
            Subscriber<Object> sub = i.next().getValue();
            EventListener<Object> listener = sub.reference.get();
            if (listener == null) {
                i.remove();
                continue;
            }
            // The lambda captures the listener strongly, so it stays reachable until the failure
            // is delivered; after that, the strong hold for request answers is released.
            eventExecutors.submit(() -> {
                listener.onException(eventName, exception);
                sub.awaitingAnswer = null;
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <T> EventSubscribers<T> getEventListeners(String eventName) {
        return (EventSubscribers<T>) eventListeners.get(eventName);
    }


    /** The key's subscribers; while it has none, a response is kept for its requester. */
    private synchronized <T> EventSubscribers<T> getEventListenersOrKeepResponse(String eventName, Object event) {
        EventSubscribers<T> specificEventListeners = getEventListeners(eventName);
        // Only request-answer names are parked, and only when the group is missing or empty; a
        // second answer for the same name overwrites the first.
        if ((specificEventListeners == null || specificEventListeners.listeners.isEmpty())
                && eventName.startsWith(NetworkManager.EVENT_PREFIX)) {
            earlyResponses.put(eventName, event);
        }
        return specificEventListeners;
    }

    private <T> EventSubscribers<T> addListenersEntry(String eventName, Class<T> eventArgsType) {
        EventSubscribers<T> specificEventListeners = new EventSubscribers<>(eventArgsType);
        eventListeners.put(eventName, specificEventListeners);
        return specificEventListeners;
    }

    /**
     * Subscribers of one name: the argument class fixed at creation and a concurrent map from
     * listener hash code to subscriber, which posts can iterate while it changes.
     */
    private static class EventSubscribers<T> {
        final Class<T> typeToken;
        final Map<Integer, Subscriber<T>> listeners = new ConcurrentHashMap<>();

        EventSubscribers(Class<T> typeToken) {
            this.typeToken = typeToken;
        }

    }

    private <T> void addListener(EventSubscribers<T> eventSubscribers, Subscriber<T> subscriber) {
        // Keyed by the listener's hash, so subscribing the same listener again replaces its
        // earlier subscriber instead of adding one.
        int id = subscriber.hashCode();
        eventSubscribers.listeners.put(id, subscriber);
    }


    private <T> void validateEventTypeConsistency(EventSubscribers<?> eventListenerType, Class<T> eventArgsType) {
        Class<?> type = eventListenerType.typeToken;
        // Compares classes exactly: a group registered with String rejects Object as well as any
        // other class.
        if (!type.equals(eventArgsType)) throw new ClassCastException("Event type " + eventArgsType + "doesn't match " + type);
    }

}
