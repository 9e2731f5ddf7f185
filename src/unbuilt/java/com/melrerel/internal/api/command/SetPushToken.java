/*
 * Command that sets the device push token. It sends the token under pushToken with the backup key
 * pushToken_bk cleared to an empty string. apply writes the token onto the device.
 */
package com.melrerel.internal.api.command;

import android.text.TextUtils;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class SetPushToken extends SetAttributes {

	public static final String NAME = "SetPushToken";
	
	protected static final String PUSH_TOKEN_KEY = "pushToken";
	protected static final String PUSH_TOKEN_BK_KEY = "pushToken_bk";
	/**
	 * Protected so PushOptInOut can place it under either key.
	 */
	protected final String pushToken;

	public SetPushToken(String token) {
		this.pushToken = token;
	}
	
	@Override
	public Map getKeyValuePairs() {
		HashMap fields = new HashMap();
		fields.put(PUSH_TOKEN_KEY, pushToken);
		fields.put(PUSH_TOKEN_BK_KEY, "");
		return fields;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device state) {
		state.pushToken = pushToken;
		return state;
	}
	
	@Override
	public boolean alreadyAppliedToState(Device state) {
		// TextUtils.equals treats two nulls as equal, so a null token counts as applied when the
		// device holds none.
		return TextUtils.equals(state.pushToken, pushToken);
	}

}
