/*
 * Command that packages one region event as a flat string map for sending under the type name
 * RegionCrossing. The event covers application, version, region id, alias, event type, timestamp,
 * time zone, user id, coordinates and event key. Every value is fixed at construction.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class RegionStatus extends SetAttributes {

	public static final String NAME = "RegionCrossing";
	
	protected final String applicationId;
	protected final int version;
	protected final long regionId;
	protected final String alias;
	protected final int eventType;
	protected final long timeStamp;
	protected final String timeZone;
	protected final String dmcUserId;
	protected final String eventKey;

	private double latitude;
	private double longitude;

	/**
	 * Coordinates come before eventKey here, though they are listed after it among the fields.
	 */
	public RegionStatus(String applicationId,int version, long regionId, String alias, int eventType, long timeStamp, String timeZone, String dmcUserId, double latitude, double longitude, String eventKey) {
		this.applicationId = applicationId;
		this.version = version;
		this.regionId = regionId;
		this.alias = alias;
		this.eventType = eventType;
		this.timeStamp = timeStamp;
		this.timeZone = timeZone;
		this.dmcUserId = dmcUserId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.eventKey = eventKey;
	}

	/**
	 * Wire key names read by getKeyValuePairs; all are snake_case except TIME_STAMP, which is
	 * camelCase.
	 */
	protected static final String APPLICATION_ID = "application_id";
	protected static final String VERSION = "version";
	protected static final String REGION_ID = "region_id";
	protected static final String ALIAS = "alias";
	protected static final String EVENT_TYPE = "event_type";
	protected static final String TIME_STAMP = "timeStamp";
	protected static final String TIME_ZONE = "time_zone";
	protected static final String DMC_USER_ID = "dmc_user_id";
	protected static final String LATITUDE = "latitude";
	protected static final String LONGITUDE = "longitude";
	protected static final String EVENT_KEY = "event_key";

	@Override
	public Map getKeyValuePairs() {
		// Numeric fields are turned into strings with String.valueOf, so regionId 42 becomes "42"
		// and eventType 1 becomes "1". String fields go in as given, and HashMap keeps a null
		// value as a null entry.
		HashMap result = new HashMap();
		
		result.put(VERSION, String.valueOf(version));
		result.put(APPLICATION_ID, applicationId);
		result.put(REGION_ID, String.valueOf(regionId));
		result.put(ALIAS, alias);
		result.put(EVENT_TYPE, String.valueOf(eventType));
		result.put(TIME_STAMP, String.valueOf(timeStamp));
		result.put(TIME_ZONE, timeZone);
		result.put(DMC_USER_ID, dmcUserId);
		// Doubles keep their decimal form, so latitude 0 is sent as "0.0", not "0".
		result.put(LATITUDE, String.valueOf(latitude));
		result.put(LONGITUDE, String.valueOf(longitude));
		result.put(EVENT_KEY, eventKey);
		
		return result;
	}
	
	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device state) {
		return null;
	}

}
