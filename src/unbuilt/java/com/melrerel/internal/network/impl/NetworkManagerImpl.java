/*
 * Runs requests on a single-thread scheduled executor and reports outcomes through the event bus.
 * sendRequest gives each request a random id and stores its retry strategy in a map keyed by that
 * id. It then schedules a NetworkRequestRunnable, which calls back onSuccess or onFail. On
 * failure, the strategy either returns a delay, and the request is scheduled again with that
 * delay, or throws NetworkResponseException, and the exception is posted under the response key.
 * Before each scheduling the network is checked: without a connection, the strategy entry is
 * dropped and NoNetworkException is thrown.
 */
package com.melrerel.internal.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NetworkExceptionFactory;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.retry.ErrorResolutionStrategy;
import com.melrerel.internal.network.retry.RetryDefaults;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

public class NetworkManagerImpl implements NetworkManager, NetworkRequestRunnable.Callback {
    private final Logger logger = LoggerFactory.getSilentLogger();
    private final NetworkClient client;
    private final EventBus eventBus;
    private final NetworkConnectivityListener connectivityListener;
    /**
     * With a single thread, only one request runs at a time, in the order their delays expire.
     */
    private final ScheduledExecutorService executor;
    /**
     * Holds the application context rather than the one passed in, so a shorter-lived context is
     * not retained.
     */
    private final Context context;
    private final ConnectivityManager connectivityManager;
    /**
     * Maps each request id to its strategy until the request succeeds, is reported as failed, or
     * finds no network.
     */
    private final Map<Long, ErrorResolutionStrategy> strategies = new ConcurrentHashMap<>();

    public NetworkManagerImpl(NetworkClient client, EventBus eventBus, Context context, NetworkConnectivityListener connectivityListener) {
        this.client = client;
        this.eventBus = eventBus;
        this.connectivityListener = connectivityListener;
        this.context = context.getApplicationContext();
        executor = Executors.newSingleThreadScheduledExecutor();
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The strategy is stored before scheduling because the runnable, scheduled with delay 0, may
     * call onFail on the executor thread right away. Without a network, NoNetworkException reaches
     * the caller and no event is posted.
     */
    @Override
    public long sendRequest(NetworkRequest request, ErrorResolutionStrategy errorHandlingPolicy, SSLSocketFactory socketFactory) throws NoNetworkException {
        long requestId = newRequestId();
        ErrorResolutionStrategy strategy = resolveStrategy(errorHandlingPolicy);
        strategies.put(requestId, strategy);
        scheduleRequest(request, requestId, 0, 0, socketFactory);
        logger.debug("executed request", requestId);
        return requestId;
    }

    private ErrorResolutionStrategy resolveStrategy(ErrorResolutionStrategy strategy) {
        if (strategy == null) {
            strategy = RetryDefaults.getDefaultStrategy();
        }
        return strategy;
    }

    private long newRequestId() {
        // Uses the low 64 bits of a random UUID, so ids can be negative and uniqueness is not
        // checked against the strategies map.
        return UUID.randomUUID().getLeastSignificantBits();
    }

    @Override
    public void onSuccess(long requestId, NetworkResponse response) {
        logger.debug("Successful request", requestId);
        strategies.remove(requestId);
        String responseKey = NetworkResponseKeys.responseKey(requestId);
        eventBus.postEvent(responseKey, response);
    }

    /**
     * The attempt value reported by the runnable is handed to the strategy and then passed
     * unchanged to the rescheduled runnable.
     */
    @Override
    public void onFail(long requestId, NetworkRequest request , Exception e, int attempt, SSLSocketFactory socketFactory) {
        ErrorResolutionStrategy strategy = strategies.get(requestId);
        try {
            retryRequest(requestId, request, e, attempt, strategy, socketFactory);
        } catch (NetworkResponseException reponseError) {
            reportFailure(requestId, reponseError);
        }
    }

    private void reportFailure(long requestId, NetworkResponseException reponseError) {
        logger.error(reponseError, "Bad request");
        strategies.remove(requestId);
        String responseKey = NetworkResponseKeys.responseKey(requestId);
        eventBus.postException(responseKey, reponseError);
    }

    private void retryRequest(long requestId, NetworkRequest request, Exception e, int attempt, ErrorResolutionStrategy strategy, SSLSocketFactory socketFactory) throws NetworkResponseException {
        // The returned delay is in milliseconds, so a result of 2000 reruns the request after two
        // seconds. Throwing NetworkResponseException ends the retries, and onFail reports the
        // failure.
        int delay = strategy.resolveFailure(requestId, e, attempt);
        logger.debug("Retry request", requestId);
        scheduleRequest(request, requestId, delay, attempt, socketFactory);
    }

    private void scheduleRequest(NetworkRequest request, long requestId, int delay, int attempt, SSLSocketFactory socketFactory) throws NoNetworkException {
        if (isNetworkAvailable()) {
            NetworkRequestRunnable runnable = new NetworkRequestRunnable(client , requestId, request, this, attempt, socketFactory);
            // The runnable receives this manager as its callback, which is how results come back
            // to onSuccess and onFail.
            executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
            logger.debug("Request scheduled", requestId);
        } else {
            logger.warning("No network, can't send request", requestId);
            // The strategy entry is removed before throwing so that a request that never runs
            // leaves nothing in the map.
            strategies.remove(requestId);
            throw NetworkExceptionFactory.createNoNetworkException(requestId);
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = null;
        // Returns false when the connectivity service was unavailable, when there is no active
        // network, or when the active network is not connected.
        if(connectivityManager != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = manager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return false;
    }
}
