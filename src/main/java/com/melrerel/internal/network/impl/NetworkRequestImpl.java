/*
 * Request value assembled through the nested Builder, which collects a URI, headers, a method and
 * a body; build() passes the builder to the private constructor, which copies those references
 * into the new request. The getters then return them. When not set, the method is GET and the body
 * is null.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequestImpl implements NetworkRequest {

    private final String uri;
    /**
     * This is the same HashMap instance the builder filled, neither copied nor wrapped. getHeaders
     * hands out that map, and headers added to the builder after build() also appear in requests
     * it already built.
     */
    private final HashMap<String, String> headers;
    private final RequestMethod requestMethod;
    private final String body;

    private NetworkRequestImpl(Builder builder) {
        this.uri = builder.uri;
        this.headers = builder.headers;
        this.requestMethod = builder.requestMethod;
        this.body = builder.body;
    }

    public static class Builder {
        private final String uri;
        private final HashMap<String, String> headers;
        private RequestMethod requestMethod;
        private String body;

        public Builder(String uri) {
            this.uri = uri;
            this.headers = new HashMap<>();
            this.requestMethod = RequestMethod.GET;
        }

        public Builder addHeader(String key, String value) {
            // put replaces, so adding the same key twice keeps only the last value.
            headers.put(key, value);
            return this;
        }

        public Builder setMethod(RequestMethod method) {
            this.requestMethod = method;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public NetworkRequest build() {
            return new NetworkRequestImpl(this);
        }
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public RequestMethod getMethod() {
        return requestMethod;
    }

    @Override
    public String getBody() {
        return body;
    }


    @Override
    public String toString() {
        // Produces three lines: method and URI, then the header map's own toString form, then the
        // body, printed as "body:null" when none was set.
        StringBuilder sb = new StringBuilder("NetworkRequest - ");
        sb.append(requestMethod).append(" ").append(uri).append("\n")
                .append("headers: ").append(headers).append("\n")
                .append("body:").append(body);
        return sb.toString();
    }
}
