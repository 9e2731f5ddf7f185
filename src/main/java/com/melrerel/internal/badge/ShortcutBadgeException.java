package com.melrerel.internal.badge;

/**
 * Thrown when the launcher's badge count can't be set, e.g. because no receiver takes the badge
 * intent.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception cause) {
        super(message, cause);
    }
}
