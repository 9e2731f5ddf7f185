/*
 * Holds a region list with its version, an update date and a map from region id strings to Boolean
 * status. Both constructors start with an empty list and an empty map; the date stays null until
 * it is set.
 */
package com.melrerel.internal.geo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionsData {
   public final int version;
   public List<Region> regions;
   private Date updateDate;
   private Map<String, Boolean> regionStats;

   public RegionsData() {
      regions = new ArrayList<Region>();
      this.version = 0;
      regionStats = new HashMap<String, Boolean>();
   }

   /**
    * The Integer is unboxed, so passing null throws NullPointerException.
    */
   public RegionsData(Integer version) {
      this.version = version;
      regions = new ArrayList<Region>();
      regionStats = new HashMap<String, Boolean>();
   }

   public Date getUpdateDate() {
      return updateDate;
   }

   public void setUpdateDate(Date updateDate) {
      this.updateDate = updateDate;
   }

   public Map<String, Boolean> getRegionStats() {
      return regionStats;
   }

   public void setRegionStats(Map<String, Boolean> regionStats) {
      this.regionStats = regionStats;
   }
}
