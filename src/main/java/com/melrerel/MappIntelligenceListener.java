package com.melrerel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrerel.internal.integration.IntelligenceEvent;

/**
 * Broadcast Receiver that receives intelligence data messages.
 */
public class MappIntelligenceListener extends BroadcastReceiver {

    public static final String MappToWebtrekk = "mapp.to.webtrekk.event";
    public static final String WebtrekkToMapp = "webtrekk.to.mapp.event";

    public static final String GET_ALIAS = "GET_ALIAS";
    public static final String SET_ALIAS = "SET_ALIAS";
    public static final String INTELLIGENCE_DATA = "INTELLIGENCE_DATA";

    public static final String PAGE = "PAGE";
    public static final String EVENT = "EVENT";
    public static final String MEDIA = "MEDIA";
    public static final String CRASH = "CRASH";
    public static final String FORM = "FORM";

    public void onReceive(Context context, Intent intent) {

        Log.d("MappListener", intent.getType() + intent.getStringExtra(INTELLIGENCE_DATA));

        /*
         * There are two cases.
         * 1. GET_ALIAS -> return the alias that is currently in Melrerel
         */
        if (intent.getType().equals(GET_ALIAS)) {
            IntelligenceEvent.setAlias(context, Melrerel.instance().getAlias());
        }

        /*
         * 2. PAGE -> triggers a DMC inapp call with the intelligence data on the last activity
         */
        if (intent.getType().equals(PAGE)) {
            Activity activity = Melrerel.instance().getLastActivity();
            if (activity == null) {
                return;
            }

            Melrerel.instance().triggerDMCCallInApp(activity, intent.getStringExtra(INTELLIGENCE_DATA));
        }
    }
}
