package com.melrerel.internal.network;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sends one request and returns the answer, or throws for a failed exchange.
 */
public interface NetworkClient {
    NetworkResponse send(NetworkRequest request, SSLSocketFactory sslSocketFactory) throws IOException;
}
