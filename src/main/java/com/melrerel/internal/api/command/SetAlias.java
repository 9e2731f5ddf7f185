/*
 * Command that sets the device alias under the key alias; the three-argument form also carries the
 * previous alias and a push token, which the request factory puts into the request body.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

public class SetAlias extends SetCustom<String> {
	public static final String NAME = "SetAlias";

    public final String alias;
    public final String oldAlias;
    public final String pushToken;
    private static final String ALIAS_KEY = "alias";

	public SetAlias(String alias) {
		super(ALIAS_KEY, alias);
        this.alias = alias;
        this.oldAlias = null;
        this.pushToken = null;
	}

    public SetAlias(String alias, String oldAlias, String pushToken) {
        super(ALIAS_KEY, alias);
        this.alias = alias;
        this.oldAlias = oldAlias;
        this.pushToken = pushToken;
    }

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device currentState) {
        // Written even when null; this apply replaces SetCustom's, so the alias never goes into
        // the custom attribute map.
        currentState.alias = alias;
        // Also overwrites the stored push token when one was given.
        if (pushToken != null) {
            currentState.pushToken = pushToken;
        }
		return currentState;
	}

}
