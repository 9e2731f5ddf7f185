/*
 * Command that sends a device push token while clearing the backup key, stores the token on the
 * device when applied, and counts as already applied when the stored token matches.
 */
package com.melrerel.internal.api.command;

import android.text.TextUtils;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * The SetPushToken is a command which sets a push token for a device.
 */

public class SetPushToken extends SetAttributes {
	public static final String NAME = "SetPushToken";

	protected final String pushToken;

	protected static final String PUSH_TOKEN_KEY = "pushToken";
	protected static final String PUSH_TOKEN_BK_KEY = "pushToken_bk";

	public SetPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	@Override
	public Map getKeyValuePairs() {
		Map<String, String> keyValuePair = new HashMap<>();
		keyValuePair.put(PUSH_TOKEN_KEY, pushToken);
		// The backup key is always sent empty here, so the token goes only under pushToken;
		// PushOptInOut overrides this to move it to the backup key on opt-out.
		keyValuePair.put(PUSH_TOKEN_BK_KEY, "");

		return keyValuePair;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device currentState) {
		currentState.pushToken = pushToken;
		return currentState;
	}

	@Override
	public boolean alreadyAppliedToState(Device currentState) {
		// TextUtils.equals treats two nulls as equal, so a null token on a device without one
		// counts as applied.
		return TextUtils.equals(currentState.pushToken, pushToken);
	}
}
