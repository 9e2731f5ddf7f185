package com.melrerel.internal.api.model;

/**
 * Gson writes these by constant name, so renaming a constant changes the event_type value sent.
 * The request body sends the ordinal: a button at position p is reported as values()[p + 1], so
 * the button constants follow CLICK and DISMISS in position order (positions 1 to 3).
 */
public enum PushEventType {
    CLICK, DISMISS, BUTTON1, BUTTON2, BUTTON3
}
