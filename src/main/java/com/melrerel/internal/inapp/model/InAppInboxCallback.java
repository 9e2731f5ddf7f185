/*
 * Stores one inbox listener in a static field shared by every instance; registering replaces it,
 * the static getter returns it or null, and constructing any instance resets it to null.
 */
package com.melrerel.internal.inapp.model;

import java.util.List;

public class InAppInboxCallback {

    public InAppInboxCallback() {
        listener = null;
    }

    private static onInAppInboxMessagesReceived listener;

    /**
     * Has a bulk variant for a list of inbox messages and a single-message variant.
     */
    public interface onInAppInboxMessagesReceived {
        void onInAppInboxMessages(List<APXInboxMessage> inboxMessage);

        void onInAppInboxMessage(APXInboxMessage inboxMessage);
    }

    public void addInAppInboxMessagesReceivedCallback(onInAppInboxMessagesReceived listener) {
        InAppInboxCallback.listener = listener;
    }

    public static InAppInboxCallback.onInAppInboxMessagesReceived getInAppInboxListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

}
