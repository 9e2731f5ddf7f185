package com.melrerel.internal.api.model;

/**
 * Gson writes these by constant name, so renaming a constant changes the event_type value sent.
 */
public enum PushEventType {
    CLICK, DISMISS
}
