package com.melrerel.internal.commandstore;

/**
 * State kept by a command store; copy() returns an independent copy of it.
 */
public interface Model {
    Model copy();
}
