package com.melrerel.internal.inapp.model;

/**
 * Single static listener shared by every instance. Constructing one resets it to null, and add
 * replaces any earlier listener.
 */
public class InAppMessageDismissalCallback {

    public InAppMessageDismissalCallback() {
        listener = null;
    }

    private static onInAppMessageDismissalCallback listener;

    public interface onInAppMessageDismissalCallback {
        void onInAppMessageDismissalCallback(int templateId, final String reason, final boolean userInitiated);
    }

    public void addOnInAppMessageDismissalCallback(onInAppMessageDismissalCallback callback) {
        InAppMessageDismissalCallback.listener = callback;
    }

    public void removeInAppMessageDismissalCallback(onInAppMessageDismissalCallback callback) {
        if (InAppMessageDismissalCallback.listener == callback) {
            InAppMessageDismissalCallback.listener = null;
        }
    }

    public static InAppMessageDismissalCallback.onInAppMessageDismissalCallback getInAppMessageDismissalListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

}
