/*
 * Holds the app-side record of one device: a snapshot of hardware, OS and app fields read from the
 * Android context, plus custom typed attributes, tags, push flags and region data. Calling
 * getUpdatedFields with a context diffs the stored internal fields against a fresh reading. The
 * resulting map goes to the copy-with-updates constructor, which produces a new Device instead of
 * changing this one. Copies duplicate the internal fields, the attribute map and the tags, but
 * share the region data, device keys and dmc attribute map with the source.
 */
package com.melrerel.internal.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.melrerel.internal.commandstore.Model;
import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.geo.RegionsData;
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

    public String alias = null;

    public String pushToken = null;

    public String fcmToken = null;

    private final InternalFields internalAttributes;

    /**
     * Concurrent map, so null keys and values are rejected; setAttribute turns a null value into a
     * removal instead.
     */
    private final Map<String, Attribute> customAttributes;
    private final Set<String> tags;

    public boolean isRegistered;

    public boolean pushEnabled;

    private RegionsData regionsData;

    public Set<String> deviceKeys;

    private Map<String, String> dmcAttributes;

    /**
     * A new device starts unregistered with push enabled and empty tags, attributes and key sets.
     */
    private Device(Context context) {
        this.internalAttributes = new InternalFields(context);
        this.customAttributes = new ConcurrentHashMap<String, Attribute>();
        this.tags = new HashSet<String>();
        this.isRegistered = false;
        this.pushEnabled = true;
        this.regionsData = new RegionsData();
        this.deviceKeys = new HashSet<String>();
        this.dmcAttributes = new HashMap<String, String>();
    }

    /**
     * The Attribute objects in the copied map are the same instances as in the source; only the
     * map itself is new.
     */
    private Device(Device copy) {
        this.alias = copy.alias;
        this.pushToken = copy.pushToken;
        this.internalAttributes = new InternalFields(copy.internalAttributes);
        this.customAttributes = new ConcurrentHashMap<String, Attribute>(copy.customAttributes);
        this.tags = new HashSet<String>(copy.tags);
        this.isRegistered = copy.isRegistered;
        this.pushEnabled = copy.pushEnabled;
        this.regionsData = copy.regionsData;
        this.deviceKeys = copy.deviceKeys;
        this.dmcAttributes = copy.dmcAttributes;
    }

    /**
     * Takes a map such as the one getUpdatedFields returns; for example {LOCALE: "de_DE"} yields a
     * copy whose locale field is "de_DE" and whose other fields match the source.
     */
    public Device(Device copy, Map<InternalFieldsType, String> updates) {
        this(copy);
        internalAttributes.update(updates);
    }

    @Override
    public Device copy() {
        return new Device(this);
    }

    public static Device createDevice(Context androidContext) {
        return new Device(androidContext);
    }

    public static Map<String, String> collectDeviceInfo(Context androidContext) {
        InternalFields info = new InternalFields(androidContext);
        return info.getKeyValuePairs();
    }

    public Map<String, String> getInternalFields() {
        return internalAttributes.getKeyValuePairs();
    }

    /**
     * Reads a full fresh snapshot, including display metrics and the device id, then keeps only
     * the fields whose values differ from the stored ones.
     */
    public Map<InternalFieldsType, String> getUpdatedFields(Context androidContext) {
        InternalFields newInfo = new InternalFields(androidContext);
        return InternalFields.diff(internalAttributes.values, newInfo.values);
    }

    /**
     * Returns a copy, so callers cannot change the device's tags through it.
     */
    public Set<String> getTags() {
        return new HashSet<String>(tags);
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    /**
     * Being a set, it ignores duplicates of tags already present.
     */
    public void addTags(List<String> newTags) {
        this.tags.addAll(newTags);
    }

    public void removeTags(List<String> tags) {
        this.tags.removeAll(tags);
    }

    /**
     * Unlike the typed getters this converts any stored value with toString; for example an
     * attribute set to 5 gives "5".
     */
    public String getAttributeStringValue(String key) {
        Attribute att = customAttributes.get(key);
        if (att == null) {
            return null;
        }
        return att.value != null ? att.value.toString() : null;
    }

    /**
     * Returns null both when the key is missing and when the value is not a String; for a value of
     * 5 this gives null while getNumericAttribute gives 5.
     */
    public String getStringAttribute(String key) {
        Object value = this.<Object>getAttribute(key);
        return value instanceof String ? (String) value : null;
    }

    public Date getDateAttribute(String key) {
        Object value = this.<Object>getAttribute(key);
        return value instanceof Date ? (Date) value : null;
    }

    public Number getNumericAttribute(String key) {
        Object value = this.<Object>getAttribute(key);
        return value instanceof Number ? (Number) value : null;
    }

    @SuppressWarnings("unchecked")
    private <T> T getAttribute(String key) {
        try {
            Attribute<T> att = (Attribute<T>) customAttributes.get(key);
            if (att == null) {
                return null;
            }
            return att.value;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Replaces any attribute already stored under the same key.
     */
    public <T> void setAttribute(String key, T value) {
        if (key == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        if (value == null) {
            removeAttribute(key);
        } else {
            Attribute<T> att = new Attribute<T>(key, value);
            customAttributes.put(key, att);
        }
    }

    /**
     * Missing keys are ignored; a null key throws from the concurrent map.
     */
    @SuppressWarnings("rawtypes")
    public void removeAttribute(String key) {
        Attribute att = customAttributes.get(key);
        if (att != null) {
            customAttributes.remove(key);
        }
    }


    /**
     * Each constant carries the key name under which getKeyValuePairs emits its value; for example
     * OS_VERSION appears as "osName".
     */
    public enum InternalFieldsType {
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
        FCM_TOKEN("fcmToken");


        private final String name;

        InternalFieldsType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class InternalFields {
        private static final String RESOLUTION_FORMAT = "%dx%d";
        private static final String ANDROID = "Android";

        private final Map<InternalFieldsType, String> values;

        private InternalFields(InternalFields copy) {
            values = new LinkedHashMap<InternalFieldsType, String>(copy.values);
        }

        /**
         * Fields are inserted in this order and the LinkedHashMap keeps it, so getKeyValuePairs
         * lists resolution before the OS version even though the enum declares them the other way
         * round. FCM_TOKEN is not set here, and the push token starts as an empty string.
         */
        public InternalFields(Context androidContext) {
            values = new LinkedHashMap<InternalFieldsType, String>();
            values.put(InternalFieldsType.DEVICE_ID, getDeviceId(androidContext));
            values.put(InternalFieldsType.APP_VERSION, getAppVersion(androidContext));
            values.put(InternalFieldsType.SDK_VERSION, getSdkVersion(androidContext));
            values.put(InternalFieldsType.LOCALE, Locale.getDefault().toString());
            values.put(InternalFieldsType.TIME_ZONE, TimeZone.getDefault().getID());
            values.put(InternalFieldsType.DEVICE_MODEL, Build.MODEL);
            values.put(InternalFieldsType.MANUFACTURER, Build.MANUFACTURER);
            values.put(InternalFieldsType.OS_NAME, ANDROID);
            values.put(InternalFieldsType.RESOLUTION, getResolution(androidContext));
            values.put(InternalFieldsType.OS_VERSION, Build.VERSION.RELEASE);
            values.put(InternalFieldsType.OS_VERSION_INT, String.valueOf(Build.VERSION.SDK_INT));
            values.put(InternalFieldsType.DENSITY, String.valueOf(getDensity(androidContext)));
            values.put(InternalFieldsType.PUSH_TOKEN, "");
        }

        private String getSdkVersion(Context androidContext) {
            return androidContext.getString(R.string.melrerel_sdk_version);
        }


        /**
         * With no old map every new field is reported. Only keys in the new map are checked, so a
         * key present only in the old map is never reported. A null new value is reported only
         * when the old value is not null.
         */
        private static Map<InternalFieldsType, String> diff(Map<InternalFieldsType, String> oldInternalFieldsValues, Map<InternalFieldsType, String> newInternalFieldsValues) {

            // Collecting updates fields in a map
            if (oldInternalFieldsValues == null) {
                // Copying keeps the new map's order and leaves the caller's map untouched.
                return new LinkedHashMap<InternalFieldsType, String>(newInternalFieldsValues);
            }

            Map<InternalFieldsType, String> updates = new LinkedHashMap<InternalFieldsType, String>();
            Set<Map.Entry<InternalFieldsType, String>> newFields = newInternalFieldsValues.entrySet();
            for (Map.Entry<InternalFieldsType, String> newField : newFields) {
                InternalFieldsType fieldName = newField.getKey();
                String newValue = newField.getValue();
                String oldValue = oldInternalFieldsValues.get(fieldName);
                // Null-safe comparison: an old "en_US" and a new "de_DE" add "de_DE", while two
                // nulls, as when the app version cannot be read, add nothing.
                if (newValue == null ? oldValue != null : !newValue.equals(oldValue)) {
                    updates.put(fieldName, newValue);
                }
            }
            return updates;
        }

        private static int getDensity(Context androidContext) {
            DisplayMetrics dm = getDisplayMetrics(androidContext);
            return dm.densityDpi;
        }

        private static String getDeviceId(Context androidContext) {
            return DeviceIdProducer.getId(androidContext);
        }

        /**
         * Width then height in pixels of the default display; for example a width of 1080 and a
         * height of 1920 give "1080x1920".
         */
        private static String getResolution(Context androidContext) {
            DisplayMetrics dm = getDisplayMetrics(androidContext);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            return String.format(RESOLUTION_FORMAT, width, height);
        }

        /**
         * Each call asks the window manager for a fresh reading, so density and resolution are
         * read separately.
         */
        private static DisplayMetrics getDisplayMetrics(Context androidContext) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) androidContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        }

        /**
         * Yields null when the package manager cannot find this app's own package, and that null
         * is stored as the field value.
         */
        private static String getAppVersion(Context androidContext) {
            try {
                PackageInfo packageInfo = androidContext.getPackageManager().getPackageInfo(androidContext.getPackageName(), 0);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        /**
         * Overwrites existing fields and adds keys not yet present, so updates can introduce
         * fields the constructor never set.
         */
        private void update(Map<InternalFieldsType, String> updates) {
            Set<Map.Entry<InternalFieldsType, String>> updateSet = updates.entrySet();
            for (Map.Entry<InternalFieldsType, String> entry : updateSet) {
                values.put(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Translates enum keys to their names while keeping insertion order; for example DEVICE_ID
         * becomes "uuid".
         */
        private Map<String, String> getKeyValuePairs() {
            Map<String, String> results = new LinkedHashMap<String, String>();
            Set<Map.Entry<InternalFieldsType, String>> entrySet = values.entrySet();
            for (Map.Entry<InternalFieldsType, String> entry : entrySet) {
                String key = entry.getKey().getName();
                String value = entry.getValue();
                results.put(key, value);
            }
            return results;
        }
    }

    /**
     * A null key throws from the concurrent map instead of returning false.
     */
    public boolean containsAttribute(String key) {
        return customAttributes.containsKey(key);
    }

    public RegionsData getRegionsData() {
        return regionsData;
    }

    public void setRegionsData(RegionsData regionsData) {
        this.regionsData = regionsData;
    }

    /**
     * Returns the live set, not a copy, and copies of this device share that same set.
     */
    public Set<String> getDeviceKeys() {
        return deviceKeys;
    }

    public void setDeviceKeys(Set<String> deviceKeys) {
        this.deviceKeys = deviceKeys;
    }

    /**
     * Also live and shared with copies, unlike getTags.
     */
    public Map<String, String> getDmcAttributes() {
        return dmcAttributes;
    }

    public void setDmcAttributes(Map<String, String> dmcAtrributes) {
        this.dmcAttributes = dmcAtrributes;
    }

}
