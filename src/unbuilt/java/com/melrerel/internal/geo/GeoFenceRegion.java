/*
 * Immutable description of a circular geofence region that can be written as JSON or turned into a
 * Play services Geofence. Identity is the id alone: equals and hashCode ignore coordinates, radius
 * and name, so two regions with the same id count as one key in sets and maps. toGeofence
 * registers both enter and exit transitions with no expiry and uses the id as a decimal request
 * id, which GeoFenceTransitionsIntentService later parses back with Long.parseLong.
 */
package com.melrerel.internal.geo;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.google.android.gms.location.Geofence;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceRegion {
	public final long id;
	public final double latitude;
	public final double longitude;
	public final long radius;
	public final String name;
	public final long duration;
	public final long durationFrom;
	public final long durationTo;

	public static final String ID_KEY = "id";
	public static final String LAT_KEY = "lat";
	public static final String LNG_KEY = "lng";
	public static final String RADIUS_KEY = "radius";
	public static final String NAME_KEY = "name";
	public static final String DURATION_KEY = "duration";
	public static final String DURATION_FROM_KEY = "durationFrom";
	public static final String DURATION_TO_KEY = "durationTo";
    private final Logger logger = LoggerFactory.getLogger();

	public GeoFenceRegion(long id, double latitude, double longitude, long radius, String name, long durationFrom, long durationTo) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		// A null or empty name is replaced from the id, e.g. id 42 becomes "region_42".
		this.name = name != null && !"".equals(name) ? name : "region_" + this.id;
		// This constructor always sets duration to -1; only durationFrom and durationTo come from
		// the caller.
		this.duration = -1;
		this.durationFrom = durationFrom;
		this.durationTo = durationTo;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	/**
	 * Returns null when any put throws JSONException, for example Android's JSONObject rejecting a
	 * NaN or infinite latitude or longitude, so callers must handle null.
	 */
	public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(ID_KEY, id);
            json.put(LAT_KEY, latitude);
            json.put(LNG_KEY, longitude);
            json.put(RADIUS_KEY, radius);
            json.put(NAME_KEY, name);
            json.put(DURATION_KEY, duration);
            json.put(DURATION_FROM_KEY, durationFrom);
            json.put(DURATION_TO_KEY, durationTo);
            return json;
        } catch (JSONException ex) {
            logger.i("Cannot create JSON representation of GeoData");
        }
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoFenceRegion)) {
			return false;
		}
		GeoFenceRegion regionData = (GeoFenceRegion) o;
		return id == regionData.id;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits of the id by XOR, the same result as Long.hashCode,
		// keeping it consistent with equals.
		return (int) (id ^ (id >>> 32));
	}

	public Geofence toGeofence() {
		final long DEFAULT_POST_TIMEOUT = -1;
		final long postTimeout = durationTo != 0 ?
				durationFrom - durationTo :
				DEFAULT_POST_TIMEOUT;

		// The long radius widens to the float setCircularRegion takes; an expiration of -1 equals
		// Geofence.NEVER_EXPIRE.
		return new Geofence.Builder()
				.setRequestId(String.valueOf(id))
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
						Geofence.GEOFENCE_TRANSITION_EXIT)
				.setCircularRegion(latitude, longitude, radius)
				.setExpirationDuration(-1)
				.build();
	}
}
