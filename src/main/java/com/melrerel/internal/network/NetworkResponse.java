package com.melrerel.internal.network;

/**
 * What the server answered; the body is the response text, usually JSON.
 */
public interface NetworkResponse {
    String getBody();
}
