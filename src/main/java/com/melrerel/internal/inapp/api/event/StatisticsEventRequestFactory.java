/*
 * Turns a Stats command into a statistics request. createNetworkRequest calls create with the
 * fixed action type inapp, so the URL ends in the in-app tracking path. It passes the attribute
 * map, where a push_enabled entry sets the push flag, and sends the command's statistics, id and
 * context.
 */
package com.melrerel.internal.inapp.api.event;

import com.melrerel.internal.inapp.api.StatisticsNetworkRequestFactory;
import com.melrerel.internal.inapp.api.command.Stats;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import java.util.HashMap;

public class StatisticsEventRequestFactory extends StatisticsNetworkRequestFactory<Stats> {

    private final Logger devLog = LoggerFactory.getDevLogger();

    private static final String actionType = "inapp";

    public StatisticsEventRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(Stats statsCommand) {
        HashMap<String,String> fields = statsCommand.getDmcMapAttributes();
        return create(actionType, fields, statsCommand.inAppStatistics, statsCommand, statsCommand.context);
    }

}
