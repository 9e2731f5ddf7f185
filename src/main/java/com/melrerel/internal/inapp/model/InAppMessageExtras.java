package com.melrerel.internal.inapp.model;

/**
 * One name/value extra of an inbox message as the server sends it (keys "name", "value").
 */
public class InAppMessageExtras {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
