/*
 * Builds a request for an InApp command on the inbox request factory base. It passes create the
 * fixed action type "inapp", the command's event name and attribute map, the command itself and
 * its context.
 */
package com.melrerel.internal.inapp.api.event;

import com.melrerel.internal.inapp.api.InAppInboxNetworkRequestFactory;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import java.util.HashMap;

public class InAppInboxEventFactory extends InAppInboxNetworkRequestFactory<InApp> {

	private final Logger devLog;
	private static final String actionType = "inapp";

	public InAppInboxEventFactory(String appKey, String secret, String url) {
		super(appKey, secret, url);
		devLog = LoggerFactory.getDevLogger();
	}

	@Override
	public NetworkRequest createNetworkRequest(InApp infoCommand) {
		HashMap<String, String> dmcMapAttributes = infoCommand.getDmcMapAttributes();

		// The context is passed as stored on the command, so it is null unless the caller assigned
		// it.
		return create(actionType, infoCommand.event, dmcMapAttributes, infoCommand, infoCommand.context);
	}
}
