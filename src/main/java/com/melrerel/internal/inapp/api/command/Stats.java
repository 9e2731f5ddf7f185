/*
 * Command named SendInAppStatistics that carries an InAppStatistics object, a map of attributes
 * and a context, which StatisticsEventRequestFactory reads to build the statistics request.
 * Applying it replaces the device's attributes with its map and returns the same device object.
 * The one-argument constructor starts with an empty map; the other stores the given map reference
 * as it is.
 */
package com.melrerel.internal.inapp.api.command;

import android.content.Context;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.model.Device;

import java.util.HashMap;

public class Stats extends Command<Device> {

    public static final String NAME = "SendInAppStatistics";
    public InAppStatistics inAppStatistics;
    public Context context;

    public Stats(InAppStatistics inAppStatistics) {
        dmcMapAttributes = new HashMap<String,String>();
        this.inAppStatistics = inAppStatistics;
    }

    public Stats(InAppStatistics inAppStatistics, HashMap<String, String> dMCMapAttributes) {
        this.inAppStatistics = inAppStatistics;
        dmcMapAttributes = dMCMapAttributes;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }

    private HashMap<String, String> dmcMapAttributes;

    @Override
    public Device apply(Device currentState) {
        currentState.setDmcAttributes(dmcMapAttributes);

        return currentState;
    }

    public HashMap<String,String> getDmcMapAttributes() {
        return dmcMapAttributes;
    }

    public void setDmcMapAttributes(HashMap<String,String> dmcMapAttributes) {
        this.dmcMapAttributes = dmcMapAttributes;
    }
}
