/*
 * Maps a failed request's exception either to a retry delay or to a thrown exception tagged with
 * the request id. UnknownHostException, ConnectException, NetworkTimeoutException,
 * BadGatewayException and BadRegistrationException are retried, taking their delay from the
 * RetryPolicy. Every other failure is classified and thrown without a retry.
 */
package com.melrerel.internal.network.retry;

import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkExceptionFactory;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.UnknownHostException;

public class DefaultNetworkResolutionStrategy implements ErrorResolutionStrategy {


    final RetryPolicy retryPolicy;

    public DefaultNetworkResolutionStrategy(RetryPolicy retryPolicy
    ) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public int resolveFailure(long requestId, Throwable exception, int attempt) throws NetworkResponseException {
        // Branches are tested in order, so an exception in the retryable list gets a delay even if
        // it also matches a later type.
        if (canRetry(exception)) {
            int delay = retryPolicy.getDelay(attempt);
            // -1 is the policy's signal that attempts are used up; ExponentialBackoffRetryPolicy
            // returns it once attempt exceeds maxAttempts. The request is then reported as not
            // delivered.
            if (delay == -1) {
                throw NetworkExceptionFactory.createRequestNotDeliveredException(requestId,exception);
            } else {
                return delay;
            }
        } else if ((exception instanceof MalformedURLException) ||
                (exception instanceof FileNotFoundException) ||
                (exception instanceof ProtocolException)) {
            throw NetworkExceptionFactory.createBadRequestException(requestId,exception);
        } else if (exception instanceof NetworkAuthorizationException) {
            throw NetworkExceptionFactory.createServerErrorException(requestId,exception);
        } else if (exception instanceof NetworkResponseException) {
            ((NetworkResponseException)exception).setRequestId(requestId);
            throw (NetworkResponseException) exception;
        } else {
            // Any remaining throwable, including other IOExceptions, is wrapped together with the
            // request id.
            throw NetworkExceptionFactory.createNetworkResponseException(requestId,exception);
        }
    }


    private boolean canRetry(Throwable exception) {
        return (exception instanceof UnknownHostException) ||
                (exception instanceof ConnectException) ||
                (exception instanceof NetworkTimeoutException) ||
                (exception instanceof BadGatewayException) ||
                (exception instanceof BadRegistrationException);
    }
}
