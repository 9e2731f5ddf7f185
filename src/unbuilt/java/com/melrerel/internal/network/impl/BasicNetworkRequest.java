/*
 * Plain NetworkRequest built through the nested NetworkRequestBuilder. The builder takes the URI
 * up front and collects headers, method and body through chained setters, and build() copies its
 * fields into a new request. Without any setters the request is a GET with no headers and a null
 * body.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class BasicNetworkRequest implements NetworkRequest {
    private final String uri;
    private final HashMap<String, String> headers;
    private final RequestMethod method;
    private final String body;

    private BasicNetworkRequest(NetworkRequestBuilder builder) {
        this.uri = builder.uri;
        // The request keeps the builder's own header map rather than a copy, so headers added to
        // the builder after build() also appear in requests already built from it.
        this.headers = builder.headers;
        this.method = builder.method;
        this.body = builder.body;
    }

    public static class NetworkRequestBuilder {
        private final String uri;
        private final HashMap<String, String> headers = new HashMap<>();
        private RequestMethod method = RequestMethod.GET;
        private String body;

        public NetworkRequestBuilder(String uri) {
            this.uri = uri;
        }

        public NetworkRequestBuilder addHeader(String key, String value) {
            // Adding the same key twice keeps the last value.
            this.headers.put(key, value);
            return this;
        }

        public NetworkRequestBuilder setMethod(RequestMethod method) {
            this.method = method;
            return this;
        }

        public NetworkRequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public NetworkRequest build() {
            BasicNetworkRequest request = new BasicNetworkRequest(this);
            return request;
        }
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the internal map itself, so changes made by the caller alter this request.
        return headers;
    }

    @Override
    public RequestMethod getMethod() {
        return method;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Produces three lines, such as "NetworkRequest - GET /path", then "headers: {}", then
        // "body:null".
        StringBuilder sb = new StringBuilder("NetworkRequest - ");
        sb.append(method).append(" ").append(uri).append("\n")
                .append("headers: ").append(headers).append("\n")
                .append("body:").append(body);
        return sb.toString();
    }
}
