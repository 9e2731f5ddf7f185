/*
 * Holds an immutable snapshot of device and app details, read from a map keyed by the device
 * model's internal field names. A shared N/A placeholder stands in when no real data exists.
 * Field-by-field equality and hashing let two snapshots be compared as values, and toString prints
 * every field.
 */
package com.melrerel;

import androidx.annotation.NonNull;

import com.melrerel.internal.model.Device;

import java.util.Map;

public class DeviceInfo {

	/**
	 * Shared placeholder built by the private constructor: every text field is "N/A" and density
	 * is 0.
	 */
	public static final DeviceInfo NA = new DeviceInfo();

	public final String id;

	public final String appVersion;

	public final String sdkVersion;

	public final String locale;

	public final String timezone;

	public final String deviceModel;

	public final String manufacturer;

	public final String osVersion;

	public final String resolution;

	public final int density;

	/**
	 * Each text field takes whatever the map holds under its key, so an absent key leaves that
	 * field null. Density must be present as a decimal integer string such as "480"; a missing or
	 * non-numeric entry makes Integer.valueOf throw NumberFormatException.
	 */
	public DeviceInfo(Map<String, String> internalFieldMap) {
		id = internalFieldMap.get(Device.InternalFieldsType.DEVICE_ID.getName());
		appVersion = internalFieldMap.get(Device.InternalFieldsType.APP_VERSION.getName());
		sdkVersion = internalFieldMap.get(Device.InternalFieldsType.SDK_VERSION.getName());
		locale = internalFieldMap.get(Device.InternalFieldsType.LOCALE.getName());
		timezone = internalFieldMap.get(Device.InternalFieldsType.TIME_ZONE.getName());
		deviceModel = internalFieldMap.get(Device.InternalFieldsType.DEVICE_MODEL.getName());
		manufacturer = internalFieldMap.get(Device.InternalFieldsType.MANUFACTURER.getName());
		osVersion = internalFieldMap.get(Device.InternalFieldsType.OS_VERSION.getName());
		resolution = internalFieldMap.get(Device.InternalFieldsType.RESOLUTION.getName());
		density = Integer.valueOf(internalFieldMap.get(Device.InternalFieldsType.DENSITY.getName()));
	}

	//Preventing creating DeviceInfo instances by accident
	private DeviceInfo() {
		id = "N/A";
		appVersion = "N/A";
		sdkVersion = "N/A";
		locale = "N/A";
		timezone = "N/A";
		deviceModel = "N/A";
		manufacturer = "N/A";
		osVersion = "N/A";
		resolution = "N/A";
		density = 0;
	}

	@Override
	@NonNull
	public String toString() {
		return "DeviceInfo{" +
				"id='" + id + '\'' +
				", appVersion='" + appVersion + '\'' +
				", sdkVersion='" + sdkVersion + '\'' +
				", locale='" + locale + '\'' +
				", timezone='" + timezone + '\'' +
				", deviceModel='" + deviceModel + '\'' +
				", manufacturer='" + manufacturer + '\'' +
				", osVersion='" + osVersion + '\'' +
				", resolution='" + resolution + '\'' +
				", density=" + density +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass rather than using instanceof means an instance of a subclass is never
		// equal to a plain DeviceInfo, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) return false;

		DeviceInfo that = (DeviceInfo) o;

		return density == that.density && id.equals(that.id)
				&& appVersion.equals(that.appVersion)
				&& sdkVersion.equals(that.sdkVersion)
				&& locale.equals(that.locale)
				&& timezone.equals(that.timezone)
				&& deviceModel.equals(that.deviceModel)
				&& manufacturer.equals(that.manufacturer)
				&& osVersion.equals(that.osVersion)
				&& resolution.equals(that.resolution);
	}

	@Override
	public int hashCode() {
		// Folds the same ten fields that equals compares, each step multiplying by 31, so
		// snapshots that are equal always produce the same hash.
		int result = id.hashCode();
		result = 31 * result + appVersion.hashCode();
		result = 31 * result + sdkVersion.hashCode();
		result = 31 * result + locale.hashCode();
		result = 31 * result + timezone.hashCode();
		result = 31 * result + deviceModel.hashCode();
		result = 31 * result + manufacturer.hashCode();
		result = 31 * result + osVersion.hashCode();
		result = 31 * result + resolution.hashCode();
		result = 31 * result + density;
		return result;
	}
}
