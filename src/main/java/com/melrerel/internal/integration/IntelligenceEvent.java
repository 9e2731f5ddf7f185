package com.melrerel.internal.integration;

import android.content.Context;
import android.content.Intent;

import com.melrerel.MappIntelligenceListener;

/**
 * Sends SDK data to the analytics integration as a broadcast: the action is
 * {@link MappIntelligenceListener#MappToWebtrekk}, the type tells what is sent and the value
 * travels in the {@link MappIntelligenceListener#INTELLIGENCE_DATA} extra.
 */
public class IntelligenceEvent {

	public static void setAlias(Context context, String alias) {
		Intent intent = new Intent(MappIntelligenceListener.MappToWebtrekk);
		intent.setType(MappIntelligenceListener.SET_ALIAS);
		intent.putExtra(MappIntelligenceListener.INTELLIGENCE_DATA, alias);
		context.sendBroadcast(intent);
	}
}
