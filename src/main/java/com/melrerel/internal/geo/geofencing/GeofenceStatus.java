/*
 * Defines the geofencing outcome codes as plain strings, plus a source-only Status annotation that
 * limits annotated String values to these codes.
 */
package com.melrerel.internal.geo.geofencing;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Outcomes that MappGeofencingClient hands to its ResultCallback.
 */
public final class GeofenceStatus {

    /**
     * Each constant's value equals its own name, so a code that is logged or compared as text
     * reads the same as the constant.
     */
    public static final String GEOFENCE_STARTED_OK = "GEOFENCE_STARTED_OK";
    public static final String GEOFENCE_STOPPED_OK = "GEOFENCE_STOPPED_OK";
    public static final String GEOFENCE_ERROR_STOPPING = "GEOFENCE_ERROR_STOPPING";
    public static final String GEOFENCE_NO_INTERNET_CONNECTION = "GEOFENCE_NO_INTERNET_CONNECTION";
    public static final String GEOFENCE_LOCATION_NOT_AVAILABLE = "GEOFENCE_LOCATION_NOT_AVAILABLE";
    public static final String GEOFENCE_FAILED_GETTING_REGIONS = "GEOFENCE_FAILED_GETTING_REGIONS";
    public static final String GEOFENCE_GENERAL_ERROR = "GEOFENCE_GENERAL_ERROR";
    public static final String GEOFENCE_LOCATION_NOT_ACCURATE = "GEOFENCE_LOCATION_NOT_ACCURATE";
    public static final String GEOFENCE_TOO_MANY_GEOFENCES = "GEOFENCE_TOO_MANY_GEOFENCES";
    public static final String GEOFENCE_TOO_MANY_PENDING_INTENTS = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
    public static final String GEOFENCE_TOO_MANY_GEOFENCE_CALLS = "GEOFENCE_TOO_MANY_GEOFENCE_CALLS";
    public static final String GEOFENCE_LOCATION_PERMISSIONS_NOT_GRANTED = "GEOFENCE_LOCATION_PERMISSIONS_NOT_GRANTED";

    /**
     * The private constructor keeps other classes from creating instances; the class only holds
     * constants.
     */
    private GeofenceStatus() {
    }

    /**
     * With SOURCE retention the annotation is checked by lint at build time and is absent from
     * compiled classes. Any new constant must also be added to this StringDef list, or lint
     * rejects it where Status is expected.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({GEOFENCE_STARTED_OK, GEOFENCE_STOPPED_OK, GEOFENCE_ERROR_STOPPING,
            GEOFENCE_NO_INTERNET_CONNECTION, GEOFENCE_LOCATION_NOT_AVAILABLE,
            GEOFENCE_FAILED_GETTING_REGIONS, GEOFENCE_GENERAL_ERROR, GEOFENCE_LOCATION_NOT_ACCURATE,
            GEOFENCE_TOO_MANY_GEOFENCES, GEOFENCE_TOO_MANY_PENDING_INTENTS,
            GEOFENCE_TOO_MANY_GEOFENCE_CALLS, GEOFENCE_LOCATION_PERMISSIONS_NOT_GRANTED})
    public @interface Status {
    }
}
