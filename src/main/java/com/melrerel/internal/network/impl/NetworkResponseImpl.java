/*
 * Holds the response text exactly as the constructor received it, null included, and getBody hands
 * it back unchanged.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.network.NetworkResponse;

public class NetworkResponseImpl implements NetworkResponse {

    private final String body;

    public NetworkResponseImpl(String body) {
        this.body = body;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // A null body prints as "NetworkResponse - body:null".
        return "NetworkResponse - body:" + body;
    }
}
