/*
 * Mutable bean for one region's id, centre, radius, name, tag and a timestamp. The constructor
 * stamps the current time in milliseconds, which setTimestamp can overwrite; every other field
 * keeps Java's default of 0 or null until set.
 */
package com.melrerel.internal.geo;

import java.util.Calendar;

public class GeoRegionRecord {
	private long regionId;
	private double latitude;
	private double longitude;
	/**
	 * An int here, whereas GeoFenceRegion keeps its radius as a long.
	 */
	private int radius;
	private long timestamp;
	private String name;
	/**
	 * Public as well as having accessors, so it can be changed without setTag.
	 */
	public String tag;

    public GeoRegionRecord() {
        this.timestamp = Calendar.getInstance().getTimeInMillis();
    }

	public long getRegionId() {
		return regionId;
	}

	public void setRegionId(long regionId) {
		this.regionId = regionId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
