package com.melrerel.internal.api.model;

/**
 * What a tap on a push led to. It travels in intent extras, and its ordinal is sent as
 * click_action_type. LAUNCH_APP is the default when no other target applies.
 */
public enum ClickActionType {
    LAUNCH_APP, DISMISS, OPEN_DEEP_LINK, OPEN_LANDING_PAGE, OPEN_STORE
}
