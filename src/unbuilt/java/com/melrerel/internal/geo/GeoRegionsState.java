/*
 * Holds a list of GeoFenceRegion, a version, a last-updated date and a map from region key to an
 * inside flag. Both constructors start with an empty ArrayList and HashMap; lastUpdated stays null
 * until set.
 */
package com.melrerel.internal.geo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoRegionsState {
	public List<GeoFenceRegion> regions; //All regions data
	public final int version;
	private Date lastUpdated;
	private Map<String,Boolean> regionStates; //Holds flag for each region, ins/outside

	public GeoRegionsState() {
		regions = new ArrayList<GeoFenceRegion>();
		version = 0;
		regionStates = new HashMap<String,Boolean>();
	}

	/**
	 * The Integer is unboxed into the final int, so passing null throws NullPointerException.
	 */
	public GeoRegionsState(Integer version) {
		this.version = version;
		regions = new ArrayList<GeoFenceRegion>();
		regionStates = new HashMap<String,Boolean>();
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * Returns the live map, not a copy, so changes by callers alter this state.
	 */
	public Map<String, Boolean> getRegionStates() {
		return regionStates;
	}

	public void setRegionStates(Map<String, Boolean> regionStates) {
		this.regionStates = regionStates;
	}
}
