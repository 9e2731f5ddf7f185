/*
 * Serializable holder of a tracking key and its TrackingAttributes, written as tracking_key and
 * tracking_attributes inside the tracking field of InAppStatistics.
 */
package com.melrerel.internal.inapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tracking implements Serializable {

	@SerializedName("tracking_key")
 	private String trackingKey;
	
 	@SerializedName("tracking_attributes")
	private TrackingAttributes trackingAttributes;

	public String getTrackingKey() {
		return trackingKey;
	}
	public void setTrackingKey(String trackingKey) {
		this.trackingKey = trackingKey;
	}
	public TrackingAttributes getTrackingAttributes() {
		return trackingAttributes;
	}
	public void setTrackingAttributes(TrackingAttributes trackingAttributes) {
		this.trackingAttributes = trackingAttributes;
	}
	
 	
 	
}
