/*
 * Command named GetInAppMessage that carries an event name, a map of attributes, an optional
 * action type and a context for building its network request. Applying it to the device state
 * replaces the device's attributes with its own map and returns the same device object. The
 * one-argument constructor starts with an empty map; the two-argument one stores the caller's map
 * reference, so later changes to it show through.
 */
package com.melrerel.internal.inapp.api.command;

import android.content.Context;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.HashMap;

public class InApp extends Command<Device> {

    public static final String NAME = "GetInAppMessage";
    public String event;
    public Context context;

    public InApp(String event) {
        this.event = event;
        dmcMapAttributes = new HashMap<String,String>();
    }

    public InApp(String event, HashMap<String, String> dMCMapAttributes) {
        this.event = event;
        dmcMapAttributes = dMCMapAttributes;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }

    private HashMap<String, String> dmcMapAttributes;
    private String actionType;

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

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }


}
