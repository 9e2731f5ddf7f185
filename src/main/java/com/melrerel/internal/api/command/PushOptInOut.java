/*
 * Command that turns push on or off: it reports the token under either the active or the backup
 * key and, when applied, sets the push flag and stores the token when one was given.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;
import com.melrerel.internal.util.Util;

import java.util.HashMap;
import java.util.Map;

public class PushOptInOut extends SetPushToken {
	public static final String NAME = "PushOptInOut";

	private final boolean optIn;
	private final String token;

	public PushOptInOut(boolean optIn, String pushToken) {
		super(pushToken);
		Util.topic(optIn);
		this.optIn = optIn;
        this.token = pushToken;
	}

	@Override
	public Map getKeyValuePairs() {
		Map<String, String> keyValuePair = new HashMap<>();
		// Opting in sends the token as pushToken with an empty backup; opting out swaps them, e.g.
		// token t with optIn false gives pushToken "" and pushToken_bk t.
		keyValuePair.put(PUSH_TOKEN_KEY, optIn ? pushToken : "");
		keyValuePair.put(PUSH_TOKEN_BK_KEY, optIn ? "" : pushToken);

		return keyValuePair;
	}

	@Override
	public Device apply(Device currentState) {
		if (currentState != null) {
			currentState.pushEnabled = optIn;
            if (this.token != null) {
                currentState.pushToken = this.token;
            }
		}

		return currentState;
	}

	@Override
	public boolean alreadyAppliedToState(Device currentState) {
		// Returns false, so this command is never skipped as already applied.
		return false;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}
}
