package com.melrerel.internal.geo;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.google.android.gms.location.Geofence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Circular geofence region. Identity is the numeric id only.
 */
public class Region {

   public static final String ID = "id";
   public static final String LAT = "lat";
   public static final String LON = "lng";
   public static final String RADIUS = "radius";
   public static final String NAME = "name";
   public static final String DURATION = "duration";
   public static final String DURATION_FROM = "durationFrom";
   public static final String DURATION_TO = "durationTo";
   public final long id;
   public final double lat;
   public final double lng;
   public final long radius;
   public final String name;
   public final long duration;
   public final long durationFrom;
   public final long durationTo;
   private final transient Logger log = LoggerFactory.getLogger();

   /**
    * Constructor
    *
    * @param id        region id
    * @param lat       Latitude of the center of the region
    * @param lng       Longitude of the center of the region
    * @param radius    Radius of the region
    * @param name      Name of region (optional)
    * @param durationFrom
    * @param durationTo
    */
   public Region(long id, double lat, double lng, long radius, String name, long durationFrom, long durationTo) {
      this.id = id;
      this.lat = lat;
      this.lng = lng;
      this.radius = radius;
      // A null or empty name becomes "region_" plus the id, e.g. id 42 gives "region_42".
      this.name = (name != null) && (!"".equals(name)) ? name : ("region_" + this.id);
      // Always NEVER_EXPIRE here. The expiry passed to the Geofence comes from durationFrom and
      // durationTo in toGeofence.
      this.duration = Geofence.NEVER_EXPIRE;
      this.durationFrom = durationFrom;
      this.durationTo = durationTo;
   }

   /**
    * All-zero region named "region_0".
    */
   public Region() {
      this.id = 0;
      this.lat = 0;
      this.lng = 0;
      this.radius = 0;
      this.name = "region_" + this.id;
      this.duration = Geofence.NEVER_EXPIRE;
      this.durationFrom = 0;
      this.durationTo = 0;
   }

   public long getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return toJson().toString();
   }

   /**
    * @return the json representation of this GeoData.
    */
   public JSONObject toJson() {
      // Returns null when a value cannot be put, e.g. a NaN or infinite lat or lng.
      try {
         JSONObject object = new JSONObject();
         object.put(ID, id);
         object.put(LAT, lat);
         object.put(LON, lng);
         object.put(RADIUS, radius);
         object.put(NAME, name);
         object.put(DURATION, duration);
         object.put(DURATION_FROM, durationFrom);
         object.put(DURATION_TO, durationTo);
         return object;
      } catch (JSONException ex) {
         log.i("Cannot create JSON representation of GeoData");
         return null;
      }
   }

   /**
    * @param o - check if this instance represents the same region as the object o
    * @return true if the region id is the same
    */
   @Override
   public boolean equals(Object o) {
      // Only id is compared, so two regions with the same id but different coordinates are equal.
      if (!(o instanceof Region)) {
         return false;
      }
      return (this.id == ((Region) o).id);
   }

   @Override
   public int hashCode() {
      return (int) (id ^ (id >>> 32));
   }

   /**
    * The request id is the decimal id, which GeofenceReceiver parses back with Long.parseLong. A
    * durationTo of 0 means the geofence never expires.
    */
   public Geofence toGeofence() {
      long duration = Geofence.NEVER_EXPIRE;
      if (durationTo != 0)
         duration = durationTo - durationFrom;
      return new Geofence.Builder()
              // Set the request ID of the geofence. This is a string to identify this
              // geofence.
              .setRequestId(String.valueOf(id))
              // Set the transition types of interest. Alerts are only generated for these
              // transition. Entry and exit transitions are tracked.
              .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                      Geofence.GEOFENCE_TRANSITION_EXIT)
              // Set the circular region of this geofence.
              .setCircularRegion(lat, lng, radius)
              // Set the expiration duration of the geofence. This geofence gets automatically
              // removed after this period of time.
              .setExpirationDuration(duration)
              .build();
   }
}
