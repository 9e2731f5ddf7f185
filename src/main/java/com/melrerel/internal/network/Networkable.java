package com.melrerel.internal.network;

/**
 * Anything that can be turned into a network request; its id ties the response to the request.
 */
public interface Networkable {
    String getId();
}
