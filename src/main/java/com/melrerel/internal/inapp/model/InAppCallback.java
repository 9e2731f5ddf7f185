/*
 * Stores one in-app event listener in a static field shared by every instance; registering
 * replaces it, and constructing any instance resets it to null.
 */
package com.melrerel.internal.inapp.model;

public class InAppCallback {

	public InAppCallback() {
		listener = null;
	}

	private static onInAppEventReceived listener;

	public interface onInAppEventReceived {
		void onInAppEvent(String evnetName, String inAppMessage);

	}

	public void addInAppMessageReceivedCallback(onInAppEventReceived listener) {
		InAppCallback.listener = listener;
	}

	public static InAppCallback.onInAppEventReceived getInAppListener() {
		if (listener != null) {
			return listener;
		}
		return null;
	}

}
