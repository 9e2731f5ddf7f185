package com.melrerel.internal.network.exception;

/**
 * Thrown by {@link com.melrerel.internal.network.NetworkClient#send(NetworkRequest, SSLSocketFactory)}
 * for HTTP 506 response codes, or when the response metadata asks for a retry after a 404 or 503
 */
public class BadRegistrationException extends NetworkResponseException {
    /**
     * NetworkManagerImpl treats this type as a signal to resend a device registration.
     */
    public BadRegistrationException(String detailMessage) {
        super(detailMessage);
    }

    public BadRegistrationException(Throwable throwable) {
        super(throwable);
    }
}
