/*
 * Wraps one send of a network request so an executor can run it, and reports the result to a
 * Callback under the request id. onFail gets back the request, attempt count and socket factory,
 * the same values the constructor takes, so a new runnable for that request can be built from
 * them.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/*pakcage*/ class NetworkRequestRunnable implements Runnable {
    /**
     * Runs one attempt of one request and hands the outcome to the callback.
     */
    private final Logger logger = LoggerFactory.getSilentLogger();
    private NetworkClient client;
    private final long requestId;
    private final NetworkRequest request;
    private Callback callback;
    private int attempt;
    /**
     * Passed to client.send on every run and returned unchanged through onFail.
     */
    private SSLSocketFactory socketFactory;

    public NetworkRequestRunnable(NetworkClient executor, long id, NetworkRequest request, Callback callback, int attempt, SSLSocketFactory socketFactory) {
        this.client = executor;
        this.requestId = id;
        this.request = request;
        this.callback = callback;
        this.attempt = attempt;
        this.socketFactory = socketFactory;
    }

    @Override
    public void run() {
        // Incremented before sending, so a request scheduled with attempt 0 runs as attempt 1, and
        // onFail receives the attempt that just failed.
        attempt++;
        try {
            logger.debug("Sending request", requestId, "attempt", attempt);
            NetworkResponse response = client.send(request, socketFactory);
            // onSuccess runs inside the try, so a RuntimeException thrown by it also leads to
            // onFail for the same request.
            callback.onSuccess(requestId, response);
        } catch (IOException | RuntimeException e) {
            logger.warning("Request failed", requestId, e);
            callback.onFail(requestId, request, e, attempt, socketFactory);
        }
    }

    static interface Callback {
        void onSuccess(long requestId, NetworkResponse response);

        /**
         * For example, a runnable built with attempt 2 that fails reports attempt 3 here.
         */
        void onFail(long requestId, NetworkRequest request, Exception e, int attempt, SSLSocketFactory socketFactory);
    }
}
