/*
 * Runs one send attempt of a request on whatever thread executes it, then reports the outcome and
 * request id through the Callback. On failure the callback also receives the request, the updated
 * attempt count and the socket factory, which are the inputs for a further try.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

class NetworkRequestRunnable implements Runnable {

    private final Logger devLog = LoggerFactory.getDevLogger();

    private final long id;
    private final NetworkRequest request;
    private NetworkClient client;
    private Callback callback;
    private SSLSocketFactory sslSocketFactory;
    private int attempt;

    public NetworkRequestRunnable(NetworkClient client, long id, NetworkRequest request, Callback callback, int attempt,
                                  SSLSocketFactory sslSocketFactory) {
        this.client = client;
        this.id = id;
        this.request = request;
        this.callback = callback;
        this.attempt = attempt;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public void run() {
        // Incremented before sending, so a runnable created with attempt 0 logs and reports
        // attempt 1.
        attempt++;
        try {
            devLog.d("Sending request",id,"attempt",attempt);
            NetworkResponse response = client.send(request,sslSocketFactory);

            // onSuccess runs inside the try, so a RuntimeException it throws is caught below and
            // also reported through onFail.
            callback.onSuccess(id, response);

        } catch (IOException | RuntimeException e) {
            devLog.w("Request failed",id,e);
            callback.onFail(id, request, e, attempt, sslSocketFactory);
        }
    }

    interface Callback {
        void onSuccess(long id, NetworkResponse response);
        void onFail(long id, NetworkRequest request,Exception exception, int attempt,
                    SSLSocketFactory socketFactory);
    }

}
