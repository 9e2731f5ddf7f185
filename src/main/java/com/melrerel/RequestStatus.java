package com.melrerel;

/**
 * Outcome of a call on {@link Melrerel}: SUCCESS means the request was accepted (queued), not
 * that the server has answered it.
 */
public enum RequestStatus {
	SUCCESS, INVALID_VALUE, NOT_INITIALIZED, UNKNOWN_KEY
}
