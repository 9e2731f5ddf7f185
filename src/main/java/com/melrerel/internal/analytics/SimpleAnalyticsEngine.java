/*
 * Sends queued analytics events to the network one at a time, and sends push statistics directly.
 * Reported events go into the event queue. When the status is ready, processEvents hands an
 * EventProcessingWorker to a single thread. The worker peeks the head event, builds a request,
 * sends it, and subscribes on the event bus for that request's response. On success or error, the
 * response listener polls the event off and clears the busy flag, which starts the next worker. A
 * connectivity listener sets or clears the network flag, and regaining network restarts the loop.
 */
package com.melrerel.internal.analytics;

import androidx.annotation.RestrictTo;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.NamedThreadsFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

@RestrictTo(LIBRARY_GROUP)
public class SimpleAnalyticsEngine implements Analytics{

    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();

    private final EventQueue eventQueue;
    private final NetworkManager networkManger;
    private final EventBus eventBus;
    private final NetworkRequestFactoryProducer networkRequestFactoryProducer;
    /**
     * Workers run one at a time in submission order, so two queued workers never run at once. The
     * later one rechecks the status.
     */
    private final ExecutorService eventProcessingExecutor = Executors.newSingleThreadExecutor(new NamedThreadsFactory("Analytics thread"));
    private final Status readyState = new Status();
    private SSLSocketFactory sslSocketFactory;

    public SimpleAnalyticsEngine(EventQueue eventsQueue, NetworkManager networkManager, EventBus eventBus, NetworkRequestFactoryProducer networkRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
        this.eventQueue = eventsQueue;
        this.networkManger = networkManager;
        this.eventBus = eventBus;
        this.networkRequestFactoryProducer = networkRequestFactoryProducer;
        this.sslSocketFactory = sslSocketFactory;
        // Subscribing before processEvents catches connectivity changes from the start. The first
        // processEvents call starts draining events already in the queue.
        eventBus.subscribe(networkStatusEventListener, "NetworkConnectivityListener.event.key", Boolean.class);
        processEvents();
    }

    @Override
    public void reportEvent(Event event) {
        devLog.d("report event", event);
        eventQueue.add(event);
        // Starts a worker only when ready. Otherwise the event waits for the response or
        // connectivity listener to call processEvents.
        processEvents();
    }

    @Override
    public void reportPushEvent(PushEvent pushEvent) {
        // Push events bypass the queue: one statistic request is built and sent at once, with no
        // response subscription.
        Statistic statistic = new Statistic(pushEvent);
        NetworkRequestFactory<Statistic> factory = networkRequestFactoryProducer.getNetworkRequestFactory(statistic);
        NetworkRequest deviceInfoRequest = factory.createNetworkRequest(statistic);
        sendRequest(deviceInfoRequest);
    }

    private void sendRequest(NetworkRequest request) {
        try {
            // The push response is not tied to the event queue, so the queue listener is not used.
            networkManger.sendRequest(request, null, sslSocketFactory);
        } catch (NoNetworkException e) {
            log.d("No network, waiting for network to continue sending events");
            // Clearing the network flag keeps isReady false until a connectivity event sets
            // NETWORK_AVAILABLE again. The handling flag belongs to queued events and stays as is.
            readyState.clearState(Status.NETWORK_AVAILABLE);
        }
    }

    private void processEvents() {
        if (isReady()) {
            eventProcessingExecutor.execute(new EventProcessingWorker());
        }
    }

    protected boolean isReady() {
        return readyState.isReady();
    }

    /**
     * This is a internal status flag - for internal use in context of this class.
     * It determines if the analytics engine can handle a request to send events and is NOT a general-purpose state flag
     */
    protected class Status {
        private static final int NETWORK_AVAILABLE = 0x0002;
        private static final int CURRENTLY_HANDLING_NETWORK_REQUEST = 0x0004;
        /**
         * Ready means exactly the network bit set and the busy bit clear. State 2 is ready; 6
         * (network plus busy) and 0 (no network) are not.
         */
        protected static final int READY_STATE = NETWORK_AVAILABLE; /* network available, not currently handling a network request */

        /**
         * Starts ready, assuming network until the connectivity listener says otherwise.
         */
        protected volatile int state = READY_STATE;

        boolean isReady() {
            // Flag reads and writes all lock the outer engine, so a set and a clear of different
            // bits cannot lose each other's update.
            synchronized (SimpleAnalyticsEngine.this) {
                devLog.d(this);
                return (state == READY_STATE);
            }
        }

        void setState(int flag) {
            synchronized (SimpleAnalyticsEngine.this) {
                state |= flag;
            }
        }

        void clearState(int flag) {
            synchronized (SimpleAnalyticsEngine.this) {
                int inverseFlag = ~flag;
                // Clearing keeps every other bit. For example, state 6 with the busy bit 4 cleared
                // becomes 2.
                state &= inverseFlag;
            }
        }


        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("AnalyticsStatus: ");
            sb.append("Network available: ").append((state & NETWORK_AVAILABLE) != 0).append("\n")
                    .append("currently handling request: ").append((state & CURRENTLY_HANDLING_NETWORK_REQUEST) != 0).append("\n");

            return sb.toString();
        }
    }

    private EventListener<Boolean> networkStatusEventListener = new EventListener<Boolean>() {
        @Override
        public void onEvent(String key, Boolean isNetworkAvailable) {
            devLog.d("network connectivity: ", isNetworkAvailable);
            // Regaining network sets the bit and resumes sending. Losing it only clears the bit,
            // leaving any request in flight to finish.
            if (isNetworkAvailable) {
                readyState.setState(Status.NETWORK_AVAILABLE);
                processEvents();
            } else {
                readyState.clearState(Status.NETWORK_AVAILABLE);
            }
        }

        @Override
        public void onException(String key, Exception exception) {
            devLog.e(exception);
        }
    };

    private EventListener<NetworkResponse> responseEventListener = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String key, NetworkResponse event) {
            devLog.d("event sent successfully");
            // A sent event is removed only now, after the response. An event whose send fails for
            // lack of network therefore stays at the head for the next attempt.
            removeEventFromQueue();
            continueSendingEvents();
        }

        @Override
        public void onException(String key, Exception exception) {
            log.d("Network error while sending event", key, exception.getMessage());
            devLog.e(exception);
            // A network error also removes the event, so that event is not sent again and cannot
            // hold up the queue.
            removeEventFromQueue();
            continueSendingEvents();
        }
    };

    private void removeEventFromQueue() {
        eventQueue.poll();
    }

    private void continueSendingEvents() {
        // The busy bit must be cleared before processEvents. Otherwise isReady stays false and the
        // loop stalls.
        readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
        processEvents();
    }

    private class EventProcessingWorker implements Runnable {

        @Override
        public void run() {
            // Rechecks inside the worker because the status may have changed since processEvents
            // queued it. An empty queue just clears the busy bit.
            if (eventQueue.isEmpty()) {
                devLog.d("queue is empty. no more events.");
                readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
            } else if (isReady()) {
                // Setting the busy bit makes any other queued worker see not-ready and do nothing
                // until this event's response arrives.
                readyState.setState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
                devLog.d("sending next event");
                sendNextEvent();
            } else {
                devLog.d("not ready, do nothing");
            }
        }

        private void sendNextEvent() {
            Event event = getEventToSend();
            devLog.d("sending event", event);
            NetworkRequest request = getRequestForEvent(event);
            if (request == null) {
                // The factory builds no request for this event: it leaves the queue and the next goes.
                removeEventFromQueue();
                continueSendingEvents();
                return;
            }
            sendRequest(request);
        }

        private Event getEventToSend() {
            // Peeks rather than polls, so the event stays queued until the response listener
            // removes it.
            return eventQueue.peek();
        }


        private NetworkRequest getRequestForEvent(Event event) {
            NetworkRequestFactory<Event> requestFactory = networkRequestFactoryProducer.getNetworkRequestFactory(event);
            return requestFactory.createNetworkRequest(event);
        }

        private void sendRequest(NetworkRequest request) {
            try {
                long requestId = networkManger.sendRequest(request, null, sslSocketFactory);
                subscribeToNetworkResponse(requestId);
            } catch (NoNetworkException e) {
                log.d("No network, waiting for network to continue sending events");
                // Clearing both bits leaves state 0 with the event still at the head. A later
                // connectivity event sets state 2, and a new worker sends it again.
                readyState.clearState(Status.NETWORK_AVAILABLE);
                readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
            }
        }

        private void subscribeToNetworkResponse(long requestId) {
            eventBus.subscribe(responseEventListener, NetworkManager.EventKeyBuilder.getKey(requestId), NetworkResponse.class);
        }

    }

}
