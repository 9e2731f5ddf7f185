package com.melrerel.push;

/**
 * When a received push is shown as a notification. The ordinal is what SharedPreferenceUtil
 * stores, so the order of the constants must stay as it is.
 */
public enum NotificationMode {
    /** Shown only while the app is in the background. */
    BACKGROUND_ONLY,
    /** Shown whether the app is in the background or the foreground. */
    BACKGROUND_AND_FOREGROUND
}
