/*
 * Sends queued analytics events to the server one at a time, and sends push events at once. Queued
 * events go through a single-thread executor. trySendNext checks a shared status bitmask, an
 * EventSender peeks the queue head and sends it through the network manager, and the response
 * listener removes that head and starts the next send. The status holds a network-available bit
 * and a request-in-progress bit. The network bit is driven by connectivity events from the event
 * bus and by NoNetworkException, and the in-progress bit stops a second queued event from being
 * sent while one awaits its response. Push events skip the queue, the executor and the ready
 * check.
 */
package com.melrerel.internal.analytics;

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
import com.melrerel.internal.ui.InAppStatistics2;
import com.melrerel.internal.util.NamedThreadFactory;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

public class DefaultAnalytics implements Analytics {
    private final Logger errorLogger = LoggerFactory.getLogger();
    private final Logger logger = LoggerFactory.getDevLogger();
    /**
     * One thread runs every EventSender, so the ready check and the setting of the in-progress bit
     * in one sender never interleave with another sender's.
     */
    private final ExecutorService sendExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("Analytics thread"));
    private final EventQueue eventQueue;
    private final NetworkManager networkManager;
    private final EventBus eventBus;
    private final NetworkRequestFactoryProducer requestFactoryProducer;

    /**
     * Shared by the sender thread, event-bus callbacks and callers of reportEvent.
     */
    private final AnalyticsStatus status = new AnalyticsStatus();
    private SSLSocketFactory sslSocketFactory;

    public DefaultAnalytics(
            EventQueue eventQueue,
            NetworkManager networkManager,
            EventBus eventBus,
            NetworkRequestFactoryProducer requestFactoryProducer,
            SSLSocketFactory sslSocketFactory) {
        this.eventQueue = eventQueue;
        this.networkManager = networkManager;
        this.eventBus = eventBus;
        this.requestFactoryProducer = requestFactoryProducer;
        this.sslSocketFactory = sslSocketFactory;

        // connectivityListener is declared below the constructor, but field initializers run
        // before the constructor body, so it is already assigned when it is subscribed here.
        handleNetworkConnectivity();

        // Flags start as the network bit alone, so the status is ready and any events already in
        // the queue start sending at once.
        trySendNext();
    }

    /**
     * On success and on error alike, this listener removes the head that was peeked, clears the
     * in-progress bit and tries the next send, so an event whose request ended in an error is
     * removed rather than sent again.
     */
    private EventListener<NetworkResponse> responseListener =
            new EventListener() {

                public void onResponse(String s, NetworkResponse networkResponse) {
                    logger.d("event sent successfully");

                    pollQueue();
                    onEventSent();
                }

                @Override
                public void onException(String requestId, Exception e) {
                    errorLogger.d(
                            "Network error while sending event",
                            requestId,
                            e.getMessage());
                    logger.e(e);

                    pollQueue();
                    onEventSent();
                }

                @Override
                public void onEvent(String s, Object event) {
                    // The event bus delivers through onEvent, and the cast relies on the
                    // subscription being typed to NetworkResponse.
                    onResponse(s, (NetworkResponse) event);
                }
            };

    private void pollQueue() {
        eventQueue.poll();
    }

    private void onEventSent() {
        // Clearing the in-progress bit before trySendNext is what lets the ready check pass again.
        status.clearFlags(AnalyticsStatus.REQUEST_IN_PROGRESS_FLAG);
        trySendNext();
    }

    @Override
    public void reportEvent(Event event) {
        logger.d("report event", event);

        // The event is added before trySendNext, so a sender started now finds it. If a request is
        // in progress, the event waits until that response calls onEventSent.
        eventQueue.add(event);
        trySendNext();
    }

    @Override
    public void reportPushEvent(PushEvent pushEvent) {

        // Add dmcUserId if available
        SharedPreferenceUtil prefUtil = SharedPreferenceUtil.getInstance();
        // Without a SharedPreferenceUtil instance, the push event goes out with neither the user
        // id nor the stored id.
        if (prefUtil != null) {
            Map<String, String> map = prefUtil.getAttributes();
            // An empty dmcUserId is skipped. A non-empty one must decode to text that Long.valueOf
            // can parse, otherwise NumberFormatException leaves this method before anything is
            // sent.
            if (map.containsKey("dmcUserId")
                    && !Objects.equals(map.get("dmcUserId"), "")) {
                String decodedValue =
                        InAppStatistics2.decode(map.get("dmcUserId"));
                pushEvent.setDmcUserId(Long.valueOf(decodedValue));
            }
            // The stored id must also parse as a long for the push event to be sent.
            pushEvent.setStoredId(Long.valueOf(SharedPreferenceUtil.getInstance().getStoredId("0")));
        }
        // The push event is wrapped in a Statistic command and sent on the caller's thread.
        Statistic command = new Statistic(pushEvent);
        NetworkRequestFactory producer =
                this.requestFactoryProducer.getNetworkRequestFactory(command);
        NetworkRequest request = producer.createNetworkRequest(command);
        sendRequest(request);
    }

    /**
     * Unlike the sender's version, this subscribes pushResponseListener and leaves the in-progress
     * bit alone.
     */
    private void sendRequest(NetworkRequest request) {
        try {
            long requestId = networkManager.sendRequest(request, null, sslSocketFactory);
            subscribeResponse(requestId);

        } catch (NoNetworkException e) {
            errorLogger.d("No network, waiting for network to continue sending events");
            // The network flag is cleared; sending resumes only when the connectivity listener
            // reports true.
            status.clearFlags(AnalyticsStatus.NETWORK_AVAILABLE_FLAG);
        }
    }

    private void subscribeResponse(long requestId) {
        // Listens under the key made from this request id, so only this request's response reaches
        // pushResponseListener.
        eventBus.subscribe(
                pushResponseListener,
                NetworkManager.NetworkResponseKeys.forRequestId(requestId),
                NetworkResponse.class);
    }

    /**
     * Push responses are only logged and touch neither the queue nor the status.
     */
    private final EventListener<NetworkResponse> pushResponseListener =
            new EventListener() {

                @Override
                public void onEvent(String s, Object event) {
                    logger.d("push event sent successfully");
                }

                @Override
                public void onException(String requestId, Exception e) {
                    errorLogger.d(
                            "Network error while sending push event",
                            requestId,
                            e.getMessage());
                    logger.e(e);
                }
            };

    private void trySendNext() {
        // This check avoids submitting work when not ready, and EventSender checks again because
        // the flags can change before it runs. Repeated calls may submit several senders: the
        // first sets the in-progress bit and the rest find it set and do nothing.
        if (isReady()) {
            sendExecutor.execute(new EventSender());
        }
    }

    protected boolean isReady() {
        return status.isReady();
    }

    private class EventSender implements Runnable {

        @Override
        public void run() {
            // An empty queue ends the chain, and the next reportEvent or connectivity change
            // starts it again.
            if (eventQueue.isEmpty()) {
                // if queue is empty -> clear the in progress flag
                logger.d("queue is empty. no more events.");
                status.clearFlags(AnalyticsStatus.REQUEST_IN_PROGRESS_FLAG);
            } else {
                if (isReady()) {
                    // The bit is set before the request goes out, so any trySendNext made
                    // meanwhile stays idle until onEventSent clears it.
                    status.setFlags(AnalyticsStatus.REQUEST_IN_PROGRESS_FLAG);
                    logger.d("sending next event");
                    sendNextEvent();
                } else {
                    logger.d("not ready, do nothing");
                }
            }
        }

        private void sendNextEvent() {
            // The event is peeked, not polled, so it stays at the head until its response arrives.
            // After a NoNetworkException the same event is sent again once the network returns.
            Event event = peekEvent();
            logger.d("sending event", event);
            NetworkRequest request = createRequest(event);
            sendRequest(request);
        }

        private Event peekEvent() {
            return eventQueue.peek();
        }

        private NetworkRequest createRequest(Event event) {
            NetworkRequestFactory producer =
                    requestFactoryProducer.getNetworkRequestFactory(event);
            return producer.createNetworkRequest(event);
        }

        private void sendRequest(NetworkRequest request) {
            try {
                long requestId = networkManager.sendRequest(request, null, sslSocketFactory);
                subscribeResponse(requestId);

            } catch (NoNetworkException e) {
                errorLogger.d("No network, waiting for network to continue sending events");
                // Both bits are cleared: the network bit blocks sending until connectivity
                // returns, and clearing the in-progress bit lets that connectivity event's
                // trySendNext get through. Example: flags 6 (network plus in progress) become 0,
                // then the connectivity event sets 2, which is ready.
                status.clearFlags(AnalyticsStatus.NETWORK_AVAILABLE_FLAG);
                status.clearFlags(AnalyticsStatus.REQUEST_IN_PROGRESS_FLAG);
            }
        }

        private void subscribeResponse(long requestId) {
            // Responses for queued events go to responseListener, which drives the next send.
            eventBus.subscribe(
                    responseListener,
                    NetworkManager.NetworkResponseKeys.forRequestId(requestId),
                    NetworkResponse.class);
        }
    }

    private void handleNetworkConnectivity() {
        // Connectivity changes arrive as Boolean values under this fixed key.
        eventBus.subscribe(
                connectivityListener,
                "NetworkConnectivityListener.event.key",
                Boolean.class);
    }

    private EventListener<Boolean> connectivityListener =
            new EventListener() {

                public void onConnectivityChanged(String key, Boolean status) {
                    logger.d("network connectivity: ", status);
                    // True sets the network bit and resumes sending. False only clears the bit and
                    // does nothing about a request already sent.
                    if (status) {
                        DefaultAnalytics.this.status.setFlags(
                                AnalyticsStatus.NETWORK_AVAILABLE_FLAG);
                        trySendNext();
                    } else {
                        DefaultAnalytics.this.status.clearFlags(
                                AnalyticsStatus.NETWORK_AVAILABLE_FLAG);
                    }
                }

                @Override
                public void onEvent(String s, Object event) {
                    this.onConnectivityChanged(s, (Boolean) event);
                }

                @Override
                public void onException(String key, Exception e) {
                    logger.e(e);
                }
            };

    /**
     * flags holds two bits: 2 for network available and 4 for a queued request in progress.
     * NETWORK_AVAILABLE_FLAG and NETWORK_FLAG have the same value. Changes lock on the outer
     * DefaultAnalytics instance, and flags is volatile so other threads read its latest value.
     */
    protected class AnalyticsStatus {
        protected static final int NETWORK_AVAILABLE_FLAG = 1 << 1;
        private static final int NETWORK_FLAG = 1 << 1;
        private static final int REQUEST_IN_PROGRESS_FLAG = 1 << 2;
        protected volatile int flags = NETWORK_FLAG;

        // Ready only when the network is available and no request is in progress
        boolean isReady() {
            synchronized (DefaultAnalytics.this) {
                // Ready means flags equals exactly 2. Example: 2 is ready, while 6 (request in
                // progress) and 0 (no network) are not.
                boolean isReady = flags == NETWORK_FLAG;
                logger.d(this);

                return isReady;
            }
        }

        void setFlags(int newFlags) {
            synchronized (DefaultAnalytics.this) {
                // OR keeps the other bits, so 2 | 4 gives 6.
                flags = flags | newFlags;
            }
        }

        void clearFlags(int newFlags) {
            synchronized (DefaultAnalytics.this) {
                // AND with the complement removes only the given bits, so 6 & ~4 gives 2.
                flags = flags & ~newFlags;
            }
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append("AnalyticsStatus: ")
                    .append("Network available: ")
                    .append((flags & NETWORK_FLAG) != 0)
                    .append("\n")
                    .append("currently handling request: ")
                    .append((flags & REQUEST_IN_PROGRESS_FLAG) != 0)
                    .append("\n");

            return result.toString();
        }
    }
}
