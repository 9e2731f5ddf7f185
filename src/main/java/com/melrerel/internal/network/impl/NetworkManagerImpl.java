/*
 * Schedules NetworkRequests on a single-thread scheduled executor and reports each outcome on the
 * event bus under a key built from the request id. sendRequest assigns a random id, stores a retry
 * strategy for it, and executeRequest schedules a NetworkRequestRunnable, which reports back
 * through onSuccess or onFail. onFail asks the strategy for a delay and reschedules the request. A
 * BadRegistrationException instead substitutes a fresh registration request under a new id, which
 * is also tracked in a second map. When the strategy throws, or no network is present, both map
 * entries are dropped and the exception is posted under the request's key.
 */
package com.melrerel.internal.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.NetworkExceptionFactory;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.network.retry.ErrorResolutionStrategy;
import com.melrerel.internal.network.retry.ResolutionStrategiesFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * Default implementation for {@link NetworkManager}
 */
public class NetworkManagerImpl implements NetworkManager, NetworkRequestRunnable.Callback {

    private final Logger devLog = LoggerFactory.getDevLogger();

    /**
     * A single thread, so scheduled requests run one at a time.
     */
    private final ScheduledExecutorService executor;
    private final NetworkClient networkClient;
    private final EventBus eventBus;
    private final ConnectivityManager connectivityManager;
    private final NetworkConnectivityListener networkConnectivityListener;
    private final NetworkRequestFactoryProducer networkRequestFactoryProducer;
    private final Context context;
    /**
     * Retry strategy for each request id in flight. The entry is removed on success, on terminal
     * failure, and when no network is available.
     */
    private final Map<Long, ErrorResolutionStrategy> resolutionStrategies = new ConcurrentHashMap<>();
    /**
     * Ids of registration requests created after a BadRegistrationException. Each such id is also
     * put in resolutionStrategies.
     */
    private final Map<Long, ErrorResolutionStrategy> resolutionStrategiesForRegistration = new ConcurrentHashMap<>();

    public NetworkManagerImpl(NetworkClient networkClient,
                              EventBus eventBus,
                              Context context,
                              NetworkConnectivityListener networkConnectivityListener,
                              NetworkRequestFactoryProducer networkRequestFactoryProducer) {
        this.networkClient = networkClient;
        this.eventBus = eventBus;
        this.networkConnectivityListener = networkConnectivityListener;
        // The application context is kept; it is later used to build the Device for registration
        // requests.
        this.context = context.getApplicationContext();
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkRequestFactoryProducer = networkRequestFactoryProducer;
    }

    @Override
    public long sendRequest(NetworkRequest request, ErrorResolutionStrategy errorResolutionStrategy, SSLSocketFactory sslSocketFactory) throws NoNetworkException {
        long id = createRequestId();
        errorResolutionStrategy = getErrorResolutionStrategy(errorResolutionStrategy);
        resolutionStrategies.put(id, errorResolutionStrategy);
        // The first attempt is 0 with no delay. With no network this throws NoNetworkException to
        // the caller after dropping the strategy, so no id is returned.
        executeRequest(request, id, 0, 0, sslSocketFactory);
        devLog.d("executed request", id);
        return id;
    }

    private ErrorResolutionStrategy getErrorResolutionStrategy(ErrorResolutionStrategy errorResolutionStrategy) {
        if (errorResolutionStrategy == null) {
            errorResolutionStrategy = ResolutionStrategiesFactory.getDefaultResolutionStrategy();
        }
        return errorResolutionStrategy;
    }

    private long createRequestId() {
        // The low 64 bits of a random UUID, so ids can be negative.
        return UUID.randomUUID().getLeastSignificantBits();
    }

    @Override
    public void onSuccess(long requestId, NetworkResponse response) {
        devLog.d("Successful request", requestId);
        // Registration requests also publish their response on the shared retry key, before the
        // per-request key.
        if (resolutionStrategiesForRegistration.containsKey(requestId)) {
            eventBus.postEvent(EventKeyBuilder.getRetryKey(), response);
        }
        // Both entries are removed before posting, so a subscriber reacting to the event sees no
        // stale strategy.
        resolutionStrategies.remove(requestId);
        resolutionStrategiesForRegistration.remove(requestId);
        String responseEventKey = EventKeyBuilder.getKey(requestId);
        eventBus.postEvent(responseEventKey, response);
    }

    @Override
    public void onFail(long requestId, NetworkRequest request, Exception exception, int attempt, SSLSocketFactory sslSocketFactory) {
        ErrorResolutionStrategy resolutionStrategy = resolutionStrategies.get(requestId);

        try {
            // Any request that fails with BadRegistrationException takes the registration path,
            // whatever kind of request it was.
            if (exception instanceof BadRegistrationException) {
                retryDecisionForRegistration(requestId, request, exception, attempt, sslSocketFactory);
            } else {
                retryDecision(requestId, request, exception, attempt, resolutionStrategy, sslSocketFactory);
            }
        } catch (NetworkResponseException networkResponseException) {
            handleTerminalFailure(requestId, networkResponseException);
        }
    }

    private void retryDecision(long requestId, NetworkRequest request, Exception exception, int attempt, ErrorResolutionStrategy resolutionStrategy, SSLSocketFactory sslSocketFactory) throws NetworkResponseException {

        // resolveFailure either returns a delay in milliseconds or throws a
        // NetworkResponseException, which ends retrying through handleTerminalFailure in onFail.
        int delay = resolutionStrategy.resolveFailure(requestId, exception, attempt);
        devLog.d("Retry request", requestId);
        executeRequest(request, requestId, delay, attempt, sslSocketFactory);

    }

    private void retryDecisionForRegistration(long requestId, NetworkRequest request, Exception exception, int attempt, SSLSocketFactory sslSocketFactory) throws NetworkResponseException {

        ErrorResolutionStrategy resolutionStrategy;
        int delay = 0;
        // On the first BadRegistrationException for an id, the original strategy is dropped and
        // the outcome is later posted under a new id, so subscribers to the original key get no
        // response event. If no network is available, executeRequest clears the new id and onFail
        // posts the NoNetworkException under the original id.
        if (!resolutionStrategiesForRegistration.containsKey(requestId)) {
            // drop the failed request's strategy and track a new registration request instead
            resolutionStrategies.remove(requestId);
            requestId = createRequestId();
            resolutionStrategy = ResolutionStrategiesFactory.getDefaultResolutionStrategy();
            resolutionStrategiesForRegistration.put(requestId, resolutionStrategy);
            resolutionStrategies.put(requestId, resolutionStrategy);
            // The attempt count is reset and the delay stays 0, so the registration runs as soon
            // as the executor is free.
            attempt = 0;
            // build a fresh registration request
            Register registrationCommand = new Register(Device.createDevice(context));
            NetworkRequestFactory factory = networkRequestFactoryProducer.getNetworkRequestFactory(registrationCommand);
            request = factory.createNetworkRequest(registrationCommand);
        } else {
            resolutionStrategy = resolutionStrategiesForRegistration.get(requestId);
            // Later failures of the same registration id use its own strategy's delay.
            delay = resolutionStrategy.resolveFailure(requestId, exception, attempt);
        }

        devLog.d("Retry Registration request", requestId);
        executeRequest(request, requestId, delay, attempt, sslSocketFactory);
    }

    /**
     * Handles every terminal failure: both entries are dropped before the
     * exception is posted.
     */
    private void handleTerminalFailure(long requestId, NetworkResponseException networkResponseException) {
        // The id here is the one onFail received, so the exception goes to that request's key.
        devLog.e(networkResponseException, "Bad request");
        resolutionStrategies.remove(requestId);
        resolutionStrategiesForRegistration.remove(requestId);
        eventBus.postException(EventKeyBuilder.getKey(requestId), networkResponseException);
    }

    private void executeRequest(NetworkRequest request, long id, int delay, int attempt, SSLSocketFactory sslSocketFactory) throws NoNetworkException {

        // Checked on every scheduling, retries included, so losing the network between attempts
        // ends the retries.
        if (isNetworkAvailable()) {
            NetworkRequestRunnable requestRunnable = new NetworkRequestRunnable(networkClient, id, request, this, attempt, sslSocketFactory);
            executor.schedule(requestRunnable, delay, TimeUnit.MILLISECONDS);
            devLog.d("Request scheduled", id);
        } else {
            devLog.w("No network, can't send request", id);
            // Entries are cleared before throwing, so a request that is never scheduled leaves
            // nothing in either map.
            resolutionStrategies.remove(id);
            resolutionStrategiesForRegistration.remove(id);
            throw NetworkExceptionFactory.createNoNetworkException(id);
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        if (connectivityManager != null) {
            // A fresh ConnectivityManager is fetched from the context; the stored field only
            // serves as the null check.
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network counts as unavailable.
            return (activeNetwork != null && activeNetwork.isConnected());
        }

        return false;
    }
}
