/*
 * Region-fetch command built from one of two kinds of input. Two constructors take the query
 * inputs, version, application id and optionally coordinates, which getKeyValuePairs sends as
 * strings with a fixed page size of 50. The third takes a received GeoRegionsState, which apply
 * stores on the device and returns the same device.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.geo.GeoRegionsState;
import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class Regions extends Command<Device> {

	public static final String NAME = "GetRegions";
	
	protected static final String GEO_VERSION = "version";
	protected static final String Application_Id = "application_id";
	protected static final String LATITUDE = "latitude";
	protected static final String LONGITUDE = "longitude";
	protected static final String PAGE_SIZE = "page_size";
	
	protected int version;
	protected String applicationId;
	/**
	 * Both coordinates stay 0.0 with the two-argument constructor, so such requests send "0.0" for
	 * each.
	 */
	protected double longitude = 0.0; 
	protected double latitude = 0.0;
	GeoRegionsState regionsData;
	
	public Regions(int version, String applicationId) {
		this.version = version;
		this.applicationId = applicationId;
	}
	
	/**
	 * Argument order is longitude first, then latitude.
	 */
	public Regions(int version, String applicationId, double longitude, double latitude) {
		this.version = version;
		this.applicationId = applicationId;
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	/**
	 * This form leaves version at 0 and applicationId null, and only supplies regionsData for
	 * apply.
	 */
	public Regions(GeoRegionsState regions) {
		this.regionsData = regions;
	}
	
	public Map getKeyValuePairs() {
		HashMap result =  new HashMap();
		
		result.put(GEO_VERSION, String.valueOf(version));
		result.put(LATITUDE, String.valueOf(latitude));
		result.put(LONGITUDE, String.valueOf(longitude));
		result.put(Application_Id, applicationId);
		result.put(PAGE_SIZE, String.valueOf(50));
		
		return result;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device state) {
		// After either parameter constructor, regionsData is still null, and that null is what
		// gets set.
		state.setRegionsData(this.regionsData);
		return state;
	}

}
