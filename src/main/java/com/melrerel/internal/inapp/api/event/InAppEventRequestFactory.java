/*
 * Turns an InApp command into a network request by handing the base class's create method the
 * command's action type, event name, attribute map, the command itself and its context. The action
 * type is whatever the command holds, which stays null unless setActionType was called.
 */
package com.melrerel.internal.inapp.api.event;

import com.melrerel.internal.inapp.api.DMCApiNetworkBaseRequestFactory;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import java.util.HashMap;

public class InAppEventRequestFactory extends DMCApiNetworkBaseRequestFactory<InApp> {

    private final Logger devLog = LoggerFactory.getDevLogger();

    public InAppEventRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(InApp inAppCommand) {
        HashMap<String,String> fields = inAppCommand.getDmcMapAttributes();
        return create(inAppCommand.getActionType(), inAppCommand.event, fields, inAppCommand, inAppCommand.context);
    }

}
