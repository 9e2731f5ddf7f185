package com.melrerel.internal.network;

/**
 * HTTP verbs; the name is handed to the connection as the request method.
 */
public enum RequestMethod {
    GET, POST, PUT, DELETE
}
