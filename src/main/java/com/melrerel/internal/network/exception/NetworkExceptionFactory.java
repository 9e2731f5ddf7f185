/*
 * Static helpers that build network exceptions. Most of them tag the exception with a request id
 * through package-private constructors that code outside this package cannot call. Each helper
 * only constructs and returns the exception and never throws it. Which type to create is left to
 * the caller.
 */
package com.melrerel.internal.network.exception;

/**
 * A factory for creating {@link NetworkResponseException} exceptions
 */
public class NetworkExceptionFactory {

    /**
     * The general type, used when no more specific subclass applies.
     */
    public static NetworkResponseException createNetworkResponseException(long requestId, Throwable throwable) {
        return new NetworkResponseException(requestId, throwable);
    }

    public static NetworkResponseException createNetworkResponseException(Throwable throwable) {
        return new NetworkResponseException(throwable);
    }

    /**
     * Passes no cause, so getCause on the result is null.
     */
    public static NoNetworkException createNoNetworkException(long requestId) {
        return new NoNetworkException(requestId);
    }

    public static NoNetworkException createNoNetworkException(long requestId, Throwable throwable) {
        return new NoNetworkException(requestId, throwable);
    }

    public static BadRequestException createBadRequestException(long requestId, Throwable throwable) {
        return new BadRequestException(requestId, throwable);
    }

    public static ServerErrorException createServerErrorException(long requestId, Throwable throwable) {
        return new ServerErrorException(requestId, throwable);
    }

    public static RequestNotDeliveredException createRequestNotDeliveredException(long requestId, Throwable throwable) {
        return new RequestNotDeliveredException(requestId, throwable);
    }
}
