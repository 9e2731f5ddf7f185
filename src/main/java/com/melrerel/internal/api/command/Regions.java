/*
 * Command that asks for geographic regions: it sends the version, application id, a position and a
 * fixed page size as string pairs, and when applied puts the region data it holds onto the device.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.geo.RegionsData;
import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class Regions extends Command<Device> {
    public static final String NAME = "GetRegions";
    protected static final String GEO_VERSION = "version";
    protected static final String Application_Id = "application_id";
    protected static final String LATITUDE = "latitude";
    protected static final String LONGITUDE = "longitude";
    protected static final String PAGE_SIZE = "page_size";

    protected int version;
    /**
     * Defaults used by the two-argument constructor, so the position is sent as "0.0" and "0.0".
     */
    protected double longitude=0;
    protected double latitude=0;
    protected String applicationId;
    RegionsData regionsData;


    public Regions(int version, String applicationId) {
        this.version=version;
        this.applicationId=applicationId;
    }
    public Regions(int version, String applicationId, double longitude, double latitude) {
        this.version=version;
        this.applicationId=applicationId;
        this.longitude=longitude;
        this.latitude=latitude;
    }

    /**
     * Carries only region data for apply; version stays 0 and the application id null, so its
     * pairs would send "0" and null.
     */
    public Regions(RegionsData regionsData) {
        this.regionsData = regionsData ;
    }

    public Map getKeyValuePairs() {
        Map<String, String> keyValuePair = new HashMap<>();
        keyValuePair.put(GEO_VERSION, String.valueOf(version));
        keyValuePair.put(LATITUDE, String.valueOf(latitude));
        keyValuePair.put(LONGITUDE, String.valueOf(longitude));
        keyValuePair.put(Application_Id, applicationId);
        // The page size is always sent as "50".
        keyValuePair.put(PAGE_SIZE, String.valueOf(50));
        return keyValuePair;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }

    @Override
    public Device apply(Device currentState) {
        // currentState must be non-null; with the first two constructors regionsData is null and
        // null is stored.
        currentState.setRegionsData(regionsData);
        return currentState;
    }




}
