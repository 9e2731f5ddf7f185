/*
 * Immutable snapshot of device details, read from a string map keyed by the Device internal field
 * names, plus a shared NA instance whose strings are all "N/A" and whose density is 0. equals and
 * hashCode cover the same ten fields, so equal snapshots always hash alike.
 */
package com.melrerel;

import com.melrerel.internal.model.Device;

import java.util.Map;

public class DeviceInfo {
	/**
	 * Placeholder built by the private constructor; as a single shared instance it can be compared
	 * with == as well as with equals.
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
	 * Each key is looked up by its getName() value. A missing key leaves that string field null,
	 * and equals and hashCode then throw NullPointerException on it, so the map should carry every
	 * key.
	 */
	public DeviceInfo(Map<String, String> staticFields) {
		this.id = staticFields.get(Device.InternalFieldsType.DEVICE_ID.getName());
		this.appVersion = staticFields.get(Device.InternalFieldsType.APP_VERSION.getName());
		this.sdkVersion = staticFields.get(Device.InternalFieldsType.SDK_VERSION.getName());
		this.locale = staticFields.get(Device.InternalFieldsType.LOCALE.getName());
		this.timezone = staticFields.get(Device.InternalFieldsType.TIME_ZONE.getName());
		this.deviceModel = staticFields.get(Device.InternalFieldsType.DEVICE_MODEL.getName());
		this.manufacturer = staticFields.get(Device.InternalFieldsType.MANUFACTURER.getName());
		this.osVersion = staticFields.get(Device.InternalFieldsType.OS_VERSION.getName());
		this.resolution = staticFields.get(Device.InternalFieldsType.RESOLUTION.getName());
		// Integer.valueOf parses the text and the result is unboxed to int, so "320" gives 320; a
		// missing or non-numeric value throws NumberFormatException.
		this.density = Integer.valueOf(staticFields.get(Device.InternalFieldsType.DENSITY.getName()));
	}

	private DeviceInfo() {
		this.id = "N/A";
		this.appVersion = "N/A";
		this.sdkVersion = "N/A";
		this.locale = "N/A";
		this.timezone = "N/A";
		this.deviceModel = "N/A";
		this.manufacturer = "N/A";
		this.osVersion = "N/A";
		this.resolution = "N/A";
		this.density = 0;
	}

	@Override
	public String toString() {
		return "DeviceInfo{" + "id='" + id + '\'' + ", appVersion='" + appVersion + '\'' + ", sdkVersion='"
				+ sdkVersion + '\'' + ", locale='" + locale + '\'' + ", timezone='" + timezone + '\''
				+ ", deviceModel='" + deviceModel + '\'' + ", manufacturer='" + manufacturer + '\'' + ", osVersion='"
				+ osVersion + '\'' + ", resolution='" + resolution + '\'' + ", density=" + density + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing getClass() means a subclass instance never equals a DeviceInfo, even with the
		// same values.
		if (o == null || getClass() != o.getClass())
			return false;
		DeviceInfo that = (DeviceInfo) o;
		return density == that.density && id.equals(that.id) && appVersion.equals(that.appVersion)
				&& sdkVersion.equals(that.sdkVersion) && locale.equals(that.locale) && timezone.equals(that.timezone)
				&& deviceModel.equals(that.deviceModel) && manufacturer.equals(that.manufacturer)
				&& osVersion.equals(that.osVersion) && resolution.equals(that.resolution);
	}

	@Override
	public int hashCode() {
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
