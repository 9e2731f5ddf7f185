/*
 * Turns an InApp command into a network request through the inbox base class's create method. It
 * always passes the fixed action type inapp, together with the command's event name, attribute
 * map, the command itself and its context. Any action type set on the command is ignored here.
 */
package com.melrerel.internal.inapp.api.event;

import com.melrerel.internal.inapp.api.InAppInboxNetworkRequestFactory;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import java.util.HashMap;

public class InAppInboxEventFactory extends InAppInboxNetworkRequestFactory<InApp> {

    private final Logger devLog = LoggerFactory.getDevLogger();

    private static final String actionType = "inapp";

    public InAppInboxEventFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(InApp inAppCommand) {
        HashMap<String,String> fields = inAppCommand.getDmcMapAttributes();
        return create(actionType, inAppCommand.event, fields, inAppCommand, inAppCommand.context);
    }

}
