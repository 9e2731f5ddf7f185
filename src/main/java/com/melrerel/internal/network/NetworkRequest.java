/*
 * Read-only view of a request: its URI, headers, method and body.
 */
package com.melrerel.internal.network;

import java.util.Map;

public interface NetworkRequest {
    String getUri();

    Map<String, String> getHeaders();

    RequestMethod getMethod();

    String getBody();
}
