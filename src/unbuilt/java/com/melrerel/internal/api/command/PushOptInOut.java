/*
 * Push opt-in and opt-out command layered on SetPushToken. When opted in, the token goes under the
 * main push-token key and the backup key is blanked. When opted out, the token moves to the backup
 * key and the main key is blanked. apply records the flag, and the token only if it is non-null.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;
import com.melrerel.internal.util.ArgumentChecks;

import java.util.HashMap;
import java.util.Map;

public class PushOptInOut extends SetPushToken {

	public static final String NAME = "PushOptInOut";
	
	private final boolean optIn;
	private final String token;

	public PushOptInOut(boolean optIn, String token) {
		super(token);
		ArgumentChecks.checkBoolean(optIn);
		this.optIn = optIn;
		this.token = token;
	}
	
	@Override
	public Map getKeyValuePairs() {
		HashMap fields = new HashMap();
		// For example, optIn=false with token "abc" yields pushToken="" and pushToken_bk="abc".
		fields.put(PUSH_TOKEN_KEY, optIn ? pushToken : "");
		fields.put(PUSH_TOKEN_BK_KEY, optIn ? "" : pushToken);
		return fields;
	}

	@Override
	public Device apply(Device state) {
		state.pushEnabled = optIn;
		if(token != null) {
			state.pushToken = token;
		}
		return state;
	}

	@Override
	public boolean alreadyAppliedToState(Device state) {
		// Applied only when the parent's token match holds and the enabled flag already equals
		// optIn.
		return super.alreadyAppliedToState(state) && state.pushEnabled == optIn;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

}
