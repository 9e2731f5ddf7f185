/*
 * Records one region-crossing event (region id, event type, time stamp, time zone, position, user
 * and application ids, optional event key) as a command whose pairs are all strings. The same data
 * travels three ways: as request pairs, as Gson JSON through toJson and fromJson, and through an
 * Android Parcel. writeToParcel and the Parcel constructor must list the fields in the same order.
 * Applying it leaves the device state untouched.
 */
package com.melrerel.internal.api.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class RegionStatus extends SetAttributes implements Parcelable {

    public static final String NAME = "RegionCrossing";
    protected static final String APPLICATION_ID = "application_id";
    protected static final String VERSION = "version";
    protected static final String REGION_ID = "region_id";
    protected static final String ALIAS = "alias";
    protected static final String EVENT_TYPE = "event_type";
    protected static final String TIME_STAMP = "timeStamp";
    protected static final String TIME_ZONE = "time_zone";
    protected static final String DMC_USER_ID = "dmc_user_id";
    protected static final String LATITUDE = "latitude";
    protected static final String EVENT_KEY = "event_key";
    protected static final String LONGITUDE = "longitude";

    /**
     * Fixed by the constructors and never changed afterwards.
     */
    protected final String applicationId;
    protected final int version;
    protected final long regionId;
    protected final String alias;
    protected final int eventType;
    protected final long timeStamp;
    protected final String timeZone;
    protected final String dmcUserId;
    protected final String eventKey;

    /**
     * Latitude and longitude are the only mutable fields, changeable through their setters after
     * construction.
     */
    private double latitude;
    private double longitude;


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

    public String getApplicationId() {
        return applicationId;
    }

    public int getVersion() {
        return version;
    }

    public String getAlias() {
        return alias;
    }

    public int getEventType() {
        return eventType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDmcUserId() {
        return dmcUserId;
    }

    public String getEventKey() {
        return eventKey;
    }

    public RegionStatus(String applicationId, int version, long regionId, String alias, int eventType,
                        long timeStamp, String timeZone, String dmcUserId, double latitude,
                        double longitude, String eventKey) {
        // Values are stored as given without checks, so null strings reach the pairs, the JSON and
        // the Parcel.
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
     * Same as the full constructor, for a crossing that has no event key.
     */
    public RegionStatus(String applicationId, int version, long regionId, String alias, int eventType,
                        long timeStamp, String timeZone, String dmcUserId, double latitude,
                        double longitude) {
        this(applicationId, version, regionId, alias, eventType, timeStamp, timeZone, dmcUserId,
                latitude, longitude, null);
    }

    /**
     * Empty instance, used to call {@link #fromJson(String)}.
     */
    public RegionStatus() {
        // Every string is null and every number zero.
        this(null, 0, 0, null, 0, 0, null, null, 0, 0, null);
    }

    /**
     * JSON form of this command, e.g. for WorkManager input data.
     */
    public String toJson() {
        // Gson writes every instance field, final ones included; the static CREATOR is left out.
        return new Gson().toJson(this);
    }

    /**
     * Returns a new RegionStatus read from JSON made by {@link #toJson()}, or null for null input.
     */
    public RegionStatus fromJson(String json) {
        // Does not read this instance: Gson builds a new object and fills its fields, so the empty
        // instance serves only as a handle for the call.
        return new Gson().fromJson(json, RegionStatus.class);
    }

    protected RegionStatus(Parcel in) {
        // Reads in the order writeToParcel writes, the two doubles first; changing one side
        // without the other mixes up values.
        latitude = in.readDouble();
        longitude = in.readDouble();
        applicationId = in.readString();
        version = in.readInt();
        regionId = in.readLong();
        alias = in.readString();
        eventType = in.readInt();
        timeStamp = in.readLong();
        timeZone = in.readString();
        dmcUserId = in.readString();
        eventKey = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild instances from a Parcel.
     */
    public static final Creator<RegionStatus> CREATOR = new Creator<RegionStatus>() {
        @Override
        public RegionStatus createFromParcel(Parcel in) {
            return new RegionStatus(in);
        }

        @Override
        public RegionStatus[] newArray(int size) {
            return new RegionStatus[size];
        }
    };

    public long getRegionId() {
        return regionId;
    }


    @Override
    public Map<String, String> getKeyValuePairs() {
        Map<String, String> keyValuePair = new HashMap<>();
        // Numbers become decimal strings, e.g. regionId 42 gives "42" and latitude 1.5 gives
        // "1.5"; null strings stay as null values in the map.
        keyValuePair.put(VERSION, String.valueOf(version));
        keyValuePair.put(APPLICATION_ID, applicationId);
        keyValuePair.put(REGION_ID, String.valueOf(regionId));
        keyValuePair.put(ALIAS, alias);
        keyValuePair.put(EVENT_TYPE, String.valueOf(eventType));
        keyValuePair.put(TIME_STAMP, String.valueOf(timeStamp));
        keyValuePair.put(TIME_ZONE, timeZone);
        keyValuePair.put(DMC_USER_ID, dmcUserId);
        keyValuePair.put(LATITUDE, String.valueOf(latitude));
        keyValuePair.put(LONGITUDE, String.valueOf(longitude));
        keyValuePair.put(EVENT_KEY, eventKey);

        return keyValuePair;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }

    @Override
    public Device apply(Device currentState) {
        // A crossing changes nothing in the device; the same instance comes back.
        return currentState;
    }

    @Override
    public int describeContents() {
        // Returns 0 since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // writeString accepts null and readString gives it back, so the nullable strings
        // round-trip.
        dest.writeString(applicationId);
        dest.writeInt(version);
        dest.writeLong(regionId);
        dest.writeString(alias);
        dest.writeInt(eventType);
        dest.writeLong(timeStamp);
        dest.writeString(timeZone);
        dest.writeString(dmcUserId);
        dest.writeString(eventKey);
    }
}
