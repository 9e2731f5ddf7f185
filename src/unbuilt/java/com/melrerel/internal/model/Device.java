/*
 * Holds the SDK's in-memory picture of one device: a snapshot of system facts keyed by
 * InternalFieldsType, plus alias, tokens, tags, typed custom attributes, region state and extra
 * key sets. The snapshot is filled from the Android Context at construction. getUpdatedFields
 * takes a fresh snapshot and diffs it against the stored one, and the map it returns can be fed to
 * the Device(Device, Map) constructor to get an updated copy. getKeyValuePairs turns a snapshot
 * into string pairs by swapping enum keys for their names in insertion order. copy() and that
 * constructor build new Device objects instead of changing the existing one.
 */
package com.melrerel.internal.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.melrerel.internal.commandstore.Model;
import com.melrerel.internal.device.DeviceId;
import com.melrerel.internal.geo.GeoRegionsState;
import com.melrerel.sdk.R;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class Device implements Model {
    /**
     * Each constant carries the string key used for it in getKeyValuePairs output, so DEVICE_MODEL
     * comes out as "hardwareType" and OS_VERSION as "osName".
     */
    public static enum InternalFieldsType {
        DEVICE_ID("uuid"),
        APP_VERSION("appVersion"),
        SDK_VERSION("clientVersion"),
        LOCALE("locale"),
        TIME_ZONE("timeZone"),
        DEVICE_MODEL("hardwareType"),
        MANUFACTURER("manufacturer"),
        OS_NAME("platform"),
        OS_VERSION("osName"),
        OS_VERSION_INT("osNumber"),
        RESOLUTION("resolution"),
        DENSITY("density"),
        PUSH_TOKEN("pushToken"),
        FCM_TOKEN ("fcmToken");

        private final String name;

        private InternalFieldsType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * An ordered snapshot of device facts, with diff and update helpers that let Device compare
     * and merge snapshots.
     */
    public static class InternalFields {
        private static final String RESOLUTION_FORMAT = "%dx%d";
        private static final String ANDROID = "Android";
        /**
         * LinkedHashMap keeps insertion order, so output follows the constructor's put order, and
         * keys first added later by update go at the end.
         */
        private final Map<InternalFieldsType, String> values;

        /**
         * Copies the entries into a new map, so updating the copy leaves the source snapshot
         * untouched.
         */
        private InternalFields(InternalFields other) {
            values = new LinkedHashMap<>(other.values);
        }

        public InternalFields(Context applicationContext) {
            values = new LinkedHashMap<>();
            // The order of these puts is the order of keys in getKeyValuePairs output, with
            // RESOLUTION placed ahead of OS_VERSION.
            values.put(InternalFieldsType.DEVICE_ID, getDeviceId(applicationContext));
            // Stored as null when the package lookup fails, and diff treats that null like any
            // other value.
            values.put(InternalFieldsType.APP_VERSION, getAppVersion(applicationContext));
            values.put(InternalFieldsType.SDK_VERSION, getSdkVersion(applicationContext));
            values.put(InternalFieldsType.LOCALE, Locale.getDefault().toString());
            values.put(InternalFieldsType.TIME_ZONE, TimeZone.getDefault().getID());
            values.put(InternalFieldsType.DEVICE_MODEL, Build.MODEL);
            values.put(InternalFieldsType.MANUFACTURER, Build.MANUFACTURER);
            values.put(InternalFieldsType.OS_NAME, ANDROID);
            values.put(InternalFieldsType.RESOLUTION, getResolution(applicationContext));
            values.put(InternalFieldsType.OS_VERSION, Build.VERSION.RELEASE);
            values.put(InternalFieldsType.OS_VERSION_INT, String.valueOf(Build.VERSION.SDK_INT));
            values.put(InternalFieldsType.DENSITY, String.valueOf(getDensity(applicationContext)));
            // PUSH_TOKEN starts as an empty string, and FCM_TOKEN is not put at all, so a fresh
            // snapshot has no FCM_TOKEN entry.
            values.put(InternalFieldsType.PUSH_TOKEN,"");
        }

        private String getSdkVersion(Context applicationContext) {
            return applicationContext.getString(R.string.melrerel_sdk_version);
        }


        /**
         * With no old map, every new entry counts as changed. Otherwise only entries whose value
         * differs are kept: old {LOCALE=en_US, TIME_ZONE=UTC} against new {LOCALE=de_DE,
         * TIME_ZONE=UTC} gives {LOCALE=de_DE}.
         */
        private static Map<InternalFieldsType, String> diff(Map<InternalFieldsType, String> oldValues, Map<InternalFieldsType, String> newValues) {
            if (oldValues == null) {
                return new LinkedHashMap<>(newValues);
            }

            Map<InternalFieldsType, String> changed = new LinkedHashMap<>();
            // Only keys present in newValues are checked, so a key that exists only in oldValues
            // is never reported as changed.
            for (Map.Entry<InternalFieldsType, String> entry : newValues.entrySet()) {
                InternalFieldsType fieldsType = entry.getKey();
                String value = entry.getValue();
                String oldValue = oldValues.get(fieldsType);
                // Null-safe comparison: null against null counts as unchanged, while null to "x"
                // or "x" to null counts as a change.
                if (value == null ? oldValue != null : !value.equals(oldValue)) {
                    changed.put(fieldsType, value);
                }
            }
            return changed;
        }

        private static int getDensity(Context applicationContext) {
            return getDisplayMetrics(applicationContext).densityDpi;
        }

        private static String getDeviceId(Context applicationContext) {
           return DeviceId.getDeviceId(applicationContext);
        }


        /**
         * Width comes first, so a 1080 by 1920 pixel display yields "1080x1920".
         */
        private static String getResolution(Context applicationContext) {
            DisplayMetrics displayMetrics = getDisplayMetrics(applicationContext);
            int x = displayMetrics.widthPixels;
            int y = displayMetrics.heightPixels;
            return String.format(RESOLUTION_FORMAT, x, y);
        }

        /**
         * Queries the default display each time it is called, so density and resolution each
         * trigger their own lookup.
         */
        private static DisplayMetrics getDisplayMetrics(Context applicationContext) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        }

        /**
         * Returns the versionName of this app's own package, or null if the package manager cannot
         * find it.
         */
        private static String getAppVersion(Context applicationContext) {
            try {
                PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        /**
         * Overwrites existing keys in place and keeps their position, while keys not yet present
         * are appended.
         */
        private void update(Map<InternalFieldsType, String> updatedValues) {
            for (Map.Entry<InternalFieldsType, String> entry : updatedValues.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Swaps each enum key for its string name and keeps the map's order, so {DEVICE_ID=abc}
         * becomes {"uuid"="abc"}.
         */
        private Map<String, String> getKeyValuePairs() {
            final Map<String, String> keyValuePairs = new LinkedHashMap<>();
            for (Map.Entry<InternalFieldsType, String> entry : values.entrySet()) {
                keyValuePairs.put(entry.getKey().getName(), entry.getValue());
            }
            return keyValuePairs;
        }

    }

    /**
     * These public fields are read and written directly, without accessors.
     */
    public String alias = null;
    public String pushToken = null;
    public String fcmToken = null;

    private Set<String> tags;
    private final InternalFields internalAttributes;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why setAttribute throws on a null
     * name and turns a null value into a removal.
     */
    private final Map<String, CustomAttribute> customAttributes;
    public boolean isRegistered;
    public boolean pushEnabled;
    private GeoRegionsState regionsData;
    private Set<String> deviceKeys;
    private Map<String, String> dmcAtrributes;

    /**
     * A new device starts unregistered with push enabled, and every collection starts empty.
     */
    private Device(Context applicationContext) {
        internalAttributes = new InternalFields(applicationContext);
        customAttributes = new ConcurrentHashMap<>();
        tags = new HashSet<String>();
        isRegistered = false;
        pushEnabled = true;
        regionsData = new GeoRegionsState();
        deviceKeys = new HashSet<>();

        dmcAtrributes = new HashMap<>();
    }

    /**
     * The snapshot, the custom attribute map and the tags are copied into new containers.
     * regionsData, deviceKeys and dmcAtrributes are the same objects as in the source, so changes
     * made through either device show in both.
     */
    private Device(Device device) {
        this.alias = device.alias;
        this.pushToken = device.pushToken;
        this.internalAttributes = new InternalFields(device.internalAttributes);
        this.customAttributes = new ConcurrentHashMap<>(device.customAttributes);
        this.tags = new HashSet<>(device.tags);
        this.isRegistered = device.isRegistered;
        this.pushEnabled = device.pushEnabled;
        this.regionsData = device.regionsData;
        this.deviceKeys=device.deviceKeys;
        this.dmcAtrributes = device.dmcAtrributes;
    }

    /**
     * Builds a copy and then merges updatedFields into its snapshot; the usual input is the result
     * of getUpdatedFields.
     */
    public Device(Device device, Map<InternalFieldsType, String> updatedFields) {
        this(device);
        this.internalAttributes.update(updatedFields);
    }

    @Override
    public Device copy() {
        return new Device(this);
    }

    public static Device createDevice(Context applicationContext) {
        return new Device(applicationContext);
    }

    /**
     * Takes a one-off snapshot as string pairs without creating a Device.
     */
    public static Map<String, String> collectDeviceInfo(Context applicationContext) {
       return new InternalFields(applicationContext).getKeyValuePairs();
    }

    public Map<String, String> getInternalFields() {
        return this.internalAttributes.getKeyValuePairs();
    }

    /**
     * Reads a fresh snapshot and returns only the fields whose values changed; the map is empty
     * when nothing differs.
     */
    public Map<InternalFieldsType, String> getUpdatedFields(Context applicationContext) {
        InternalFields internalFields = new InternalFields(applicationContext);
        return InternalFields.diff(this.internalAttributes.values, internalFields.values);
    }

    //************************************* TAGS METHODS **********************************//

    public Set<String> getTags() {
        // Returns a copy, so changes made by the caller do not reach the device's own set.
        return new HashSet<>(this.tags);
    }

    public String getFcmToken(){
        return this.fcmToken;
    }

    public void setFcmToken(String token){
        this.fcmToken = token;
    }

    /**
     * Set semantics apply, so duplicate tags collapse to one entry and removing an absent tag does
     * nothing.
     */
    public void addTags(List<String> tags) {
        this.tags.addAll(tags);
    }

    public void removeTags(List<String> tags) {
        this.tags.removeAll(tags);
    }

    //************************************* Attribute METHODS **********************************//

    public String getAttributeStringValue(String name) {
        // Returns the toString of whatever value is stored, whereas getStringAttribute returns
        // null unless the value is a String.
        CustomAttribute customAttribute = customAttributes.get(name);
        return customAttribute == null ? null : customAttribute.value.toString();
    }

    public String getStringAttribute(String name) {
        // Fetches the value as Object and checks its type here, so a value of another type gives
        // null instead of an error.
        Object value = this.<Object>getAttribute(name);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Under erasure the cast to T is not checked at this point, which is why the typed getters
     * fetch Object and test with instanceof.
     */
    @SuppressWarnings("unchecked")
    private <T> T getAttribute(String name) {
        CustomAttribute customAttribute = customAttributes.get(name);
        if (customAttribute == null) {
            return null;
        }
        try {
            return (T) customAttribute.value;
        } catch (ClassCastException e) {
            return null;
        }
    }

    public Date getDateAttribute(String name) {
        Object value = this.<Object>getAttribute(name);
        return value instanceof Date ? (Date) value : null;
    }
    
    public Number getNumericAttribute(String name) {
        Object value = this.<Object>getAttribute(name);
        return value instanceof Number ? (Number) value : null;
    }
    
    /**
     * A null name throws. A null value removes the attribute. Any other value replaces whatever
     * was stored under that name.
     */
    public <T> void setAttribute(String name, T value) {
        if (name == null) {
            throw new IllegalArgumentException("key cannot be null");
        }

        if (value == null) {
            removeAttribute(name);
        } else {
            CustomAttribute newValue = new CustomAttribute(name, value);
            customAttributes.put(name, newValue);
        }
    }

    /**
     * Does nothing when no attribute with this name exists.
     */
    public void removeAttribute(String name) {
        CustomAttribute attribute = customAttributes.get(name);
        if (attribute != null) {
            customAttributes.remove(name);
        }
    }

    public boolean containsAttribute(String attributeName) {
        return customAttributes.containsKey(attributeName);
    }

    public GeoRegionsState getRegionsData() {
        return regionsData;
    }

    public void setRegionsData(GeoRegionsState regionsData) {
        this.regionsData = regionsData;
    }

    /**
     * Returns the live set rather than a copy, so changes to it reach this device and any copy
     * that shares it.
     */
    public Set<String> getDeviceKeys() {
        return deviceKeys;
    }

    public void setDeviceKeys(Set<String> deviceKeys) {
        this.deviceKeys = deviceKeys;
    }

    public Map<String, String> getDmcAtrributes() {
        return dmcAtrributes;
    }

    public void setDmcAtrributes(Map<String, String> dmcAtrributes) {
        this.dmcAtrributes = dmcAtrributes;
    }
}
