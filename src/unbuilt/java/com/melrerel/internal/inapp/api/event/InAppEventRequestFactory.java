/*
 * Builds a network request for an InApp command. It passes the base factory's create method the
 * fixed action type "inapp", the command's event name and attribute map, the command itself and
 * its context. The app key, secret and URL go straight to the base factory.
 */
package com.melrerel.internal.inapp.api.event;

import com.melrerel.internal.inapp.api.DMCApiNetworkBaseRequestFactory;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import java.util.HashMap;

public class InAppEventRequestFactory extends DMCApiNetworkBaseRequestFactory<InApp> {


	private final Logger devLog;
	private static final String actionType = "inapp";

	public InAppEventRequestFactory(String appKey, String secret, String url) {
		super(appKey, secret, url);
		devLog = LoggerFactory.getDevLogger();

	}

	@Override
	public NetworkRequest createNetworkRequest(InApp infoCommand) {
        HashMap<String, String> dmcMapAttributes = infoCommand.getDmcMapAttributes();
        // The context is passed as stored on the command, so it is null unless the caller set it.
        return create(actionType, infoCommand.event, dmcMapAttributes, infoCommand, infoCommand.context);

	}

}
