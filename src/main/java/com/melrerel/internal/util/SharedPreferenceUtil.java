/*
 * Stores SDK settings and state in one private preferences file, through a single shared instance.
 * getInstance(Context) must run first: it creates the instance and opens the file, and after that
 * the no-argument getInstance returns the same object. Each public setter or getter maps one
 * setting to a fixed key label and goes through typed private put/get helpers. Maps are stored as
 * JSON object strings and region lists as Gson JSON arrays. The alias and DMC user id getters can
 * fill in a missing value from another source and write it back.
 */
package com.melrerel.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelOptions;
import com.melrerel.internal.geo.Region;
import com.melrerel.internal.integration.IntelligenceEvent;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.push.NotificationMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton over the private "melrerel" preferences file. Writes commit synchronously and only log
 * failures; reads fall back to the caller's default whenever the key is absent.
 */
public class SharedPreferenceUtil {

	/**
	 * Null until getInstance(Context) opens the file. Every helper checks it, so while it is null,
	 * writes do nothing and reads return the caller's default.
	 */
	private SharedPreferences preferences;

	/**
	 * Created lazily by whichever getInstance overload runs first, with no synchronization.
	 */
	private static SharedPreferenceUtil instance;

	/**
	 * Used only by setAlias when it passes the alias to IntelligenceEvent. It stays null if the
	 * no-argument getInstance created the instance first.
	 */
	private Context context;
	private final String TAG = SharedPreferenceUtil.class.getName();
	private final Logger devLog = LoggerFactory.getDevLogger();
	
	private static final String SHARED_PREF_NAME = "melrerel";
	
	
	/**
	 * Each label is the literal key string inside the preferences file, so changing a label leaves
	 * values already stored under the old key unreadable.
	 */
	private enum KEYS {
		GOOGLE_PROJECT_ID("google_project_id"), SDK_KEY("sdk_key"), CEP_URL(
				"cep_url"), REGIONS_LIST("regions_list"), REGIONS_VERSION(
				"regions_version"), REGIONS_UPDATED_DATE(
				"regions_updated_date"), REGIONS_STATUS_MAP(
				"regions_status_map"), APP_ID("app_id"), CEP_APP_ID(
				"cep_app_id"), CEP_TENANT_ID("cep_tenant_id"), DEVICE_INFO_DMC(
				"device_info_dmc"),ORIENTATION_DEVICE(
				"device_orientation"), CATEGORIES_KEY_CONFIG("categories_key_config"),REMOVE_NOTIFICATION(
				"remove_notification"), FIRST_TIME("first_time"),REGIONS_STATUS_MAP_ID(
				"regions_status_map_id"), NOTIFICATION_MODE("notification_mode"), 
				FORCE_RESTART("force_restart"), Alias("alias"), DMC_USER_ID("dmc_user_id"), SERVER("server"), GEOFENCE_STARTED("geofence_started"), CONFIG_ID("config_id");
		
		private String label;

		private KEYS(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	private SharedPreferenceUtil(Context context) {
		this.context = context;
	}
	
	private SharedPreferenceUtil() {
		
	}

	/**
	 * Only the first call's context is kept. If the no-argument overload created the instance
	 * earlier, this call opens the file but leaves the context null. That matters for setAlias
	 * later.
	 */
	public static SharedPreferenceUtil getInstance(Context context) {
		if (instance == null)
			instance = new SharedPreferenceUtil(context);
		if (instance.preferences == null)
			instance.preferences = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE);

		return instance;
	}
	
	/**
	 * Returns null until getInstance(Context) has opened the file. Even so, it may already have
	 * created an empty instance that a later getInstance(Context) call finishes.
	 */
	public static SharedPreferenceUtil getInstance() {
		if (instance == null)
			instance = new SharedPreferenceUtil();
		if (instance.preferences == null)
			return null;

		return instance;
	}

	/**
	 * commit writes synchronously on the calling thread. Any exception is logged and swallowed, so
	 * callers cannot tell that a write failed.
	 */
	private void putString(String key, String value) {
		try {
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(key, value);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in put string Shared preferences");
		}
	}

	/**
	 * The contains check means an absent key yields the caller's default rather than the
	 * platform's. Because storing null removes a key, a null write also reads back as the default.
	 */
	private String getString(String key, String defaultValue) {

		if (preferences != null && preferences.contains(key)) {
			return preferences.getString(key, defaultValue);
		}

		return defaultValue;
	}
	
	private void putLong(String key, long value) {
		try {
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(key, value);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in put string Shared preferences");
		}
	}

	/**
	 * Same absent-key fallback as getString, applied to long values.
	 */
	private long getLong(String key, long defaultValue) {

		if (preferences != null && preferences.contains(key)) {
			return preferences.getLong(key, defaultValue);
		}

		return defaultValue;
	}

	private void putInteger(String key, int value) {
		try {
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(key, value);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in put integer Shared preferences");
		}
	}

	
	/**
	 * The platform getter throws ClassCastException when the key holds a value of another type.
	 * That exception is not caught here.
	 */
	private int getInteger(String key, int defaultValue) {
		if (preferences != null && preferences.contains(key)) {
			return preferences.getInt(key, defaultValue);
		}
		return defaultValue;
	}
	
	private void putBoolean(String key, boolean value) {
		try {
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(key, value);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in put boolean Shared preferences");
		}
	}

	
	/**
	 * A missing key or an unopened file returns the caller's default, as the other getters do.
	 */
	private boolean getBoolean(String key, boolean defaultValue) {
		if (preferences != null && preferences.contains(key)) {
			return preferences.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	public void setGoogleProjectId(String googleProjectId) {
		putString(KEYS.GOOGLE_PROJECT_ID.getLabel(), googleProjectId);
	}

	public String getGoogleProjectId(String defaultValue) {
		return getString(KEYS.GOOGLE_PROJECT_ID.getLabel(), defaultValue);
	}
	
	public void setSDKKey(String sdkKey) {
		putString(KEYS.SDK_KEY.getLabel(), sdkKey);
	}

	public String getSDKKey(String defaultValue) {
		return getString(KEYS.SDK_KEY.getLabel(), defaultValue);
	}
	
	public void setApplicationId(String appId) {
		putString(KEYS.APP_ID.getLabel(), appId);
	}
	public void setCategory(String category) {
		putString(KEYS.CATEGORIES_KEY_CONFIG.getLabel(), category);
	}
	
	public String getCategory(String category) {
		return getString(KEYS.CATEGORIES_KEY_CONFIG.getLabel(),category);
	}

	public void setConfigId(String configId) {
		putString(KEYS.CONFIG_ID.getLabel(), configId);
	}

	public String getConfigId(String defaultValue) {
		return getString(KEYS.CONFIG_ID.getLabel(), defaultValue);
	}
	public void setServer(String server) {
		putString(KEYS.SERVER.getLabel(), server);
	}
	/**
	 * Falls back to the TEST server value when no server has been stored.
	 */
	public String getServer() {
		return getString(KEYS.SERVER.getLabel(),MelrerelOptions.Server.TEST.getValue());
	}
	public String getApplicationId(String defaultValue) {
		return getString(KEYS.APP_ID.getLabel(), defaultValue);
	}
	

	

	public void setRegionUpdatedDate(long date) {
		putLong(KEYS.REGIONS_UPDATED_DATE.getLabel(), date);
	}
	
	public String getAlias() {
		String alias = getString(KEYS.Alias.getLabel(), "test");
		// Any exception from the SDK lookup is swallowed, and the stored or fallback alias is
		// returned unchanged.
		try {
			// "test" marks a missing stored alias; fall back to the SDK's alias and persist it
			if(alias.equals("test")){
				if(Melrerel.instance() !=null ){
					if(Melrerel.instance().getAlias() !=null){
						String aliass = Melrerel.instance().getAlias();
						setAlias(aliass);
						return aliass;
					}
				}
			}
		}catch (Exception e) {}
		return alias ;
	}
	
	/**
	 * Null or empty aliases are ignored completely. A valid alias goes to IntelligenceEvent before
	 * it is stored.
	 */
	public void setAlias(String defaultValue) {
		if (defaultValue != null && !defaultValue.isEmpty()){
			IntelligenceEvent.setAlias(context, defaultValue);
			putString(KEYS.Alias.getLabel(), defaultValue);
		}
	}
	
	/**
	 * Null or empty ids are skipped, so an earlier stored id is never cleared through this method.
	 */
	public void setDmcID(String defaultValue) {
		if (defaultValue != null && !defaultValue.isEmpty()){
			putString(KEYS.DMC_USER_ID.getLabel(), defaultValue);
		}
	}
	
	/**
	 * An empty string counts as missing. The "dmcUserId" entry of the stored device-info map is
	 * then used and written back. If that entry is absent, null is returned and setDmcID ignores
	 * it, so the same fallback runs again on the next call.
	 */
	public String getDmcID() {
		String dmc = getString(KEYS.DMC_USER_ID.getLabel(), "");
		if(!dmc.equals("")) {
			return dmc;
		}else{
			Map<String, String> data = getDMCDeviceInfoMapfromSP();
			String dmcUserId= data.get("dmcUserId");
			setDmcID(dmcUserId);
			return dmcUserId;
		}
	}

	public long getRegionStatusDate(long defaultValue) {
		return getLong(KEYS.REGIONS_UPDATED_DATE.getLabel(), defaultValue);
	}
	
	public void setRegionsVersion(int version) {
		putInteger(KEYS.REGIONS_VERSION.getLabel(), version);
	}

	public int getRegionsVersion(int defaultVaue) {
		return getInteger(KEYS.REGIONS_VERSION.getLabel(), defaultVaue);
	}

	public void setGeofenceStarted(boolean isStarted) {
		putBoolean(KEYS.GEOFENCE_STARTED.getLabel(), isStarted);
	}

	public boolean getGeofenceStarted() {
		return getBoolean(KEYS.GEOFENCE_STARTED.getLabel(), false);
	}
	
	/**
	 * Passing null removes the key, because the platform treats a null string as a removal.
	 * getRegionsList then parses its "[]" default and returns an empty list.
	 */
	public void setRegionsList(List<Region> regions) {
		if (regions == null) {
			putString(KEYS.REGIONS_LIST.getLabel(), null);
			return;
		}
		
		Gson gson = new Gson();
		String regionsJson = gson.toJson(regions);
		putString(KEYS.REGIONS_LIST.getLabel(), regionsJson.toString());
	}

	/**
	 * The "[]" default makes a never-written key produce an empty list instead of null.
	 */
	public List<Region> getRegionsList() {
		String regionsJsonString = getString(KEYS.REGIONS_LIST.getLabel(), "[]");
		
		Gson gson = new Gson();
		ArrayList<Region> regionArrayList = gson.fromJson(regionsJsonString, new TypeToken<List<Region>>(){}.getType());
		
		return regionArrayList;
	}

   /**
    * Replaces the whole stored map with the JSON object form of the input.
    */
   public void setRegionStatus(Map<String, Boolean> inputMap) {
    	JSONObject jsonObject = new JSONObject(inputMap);
    	String jsonString=jsonObject.toString();
     	putString(KEYS.REGIONS_STATUS_MAP.getLabel(), jsonString);
    }
   public void setRegionStatusID(Map<String, String> inputMap) {
   	JSONObject jsonObject = new JSONObject(inputMap);
   	String jsonString=jsonObject.toString();
    putString(KEYS.REGIONS_STATUS_MAP_ID.getLabel(), jsonString);
   }
   /**
    * Loads the full id map, adds or replaces one entry, and rewrites the whole JSON string. For
    * example, putting ("r1", "abc") into {"r2":"x"} stores {"r2":"x","r1":"abc"}.
    */
   public void putRegionStatusID(String key, String value) {
	   Map<String, String> stringStringMap = getRegionStatusMapID();
	   stringStringMap.put(key, value);
	   String jsonString =  new JSONObject(stringStringMap).toString();
       putString(KEYS.REGIONS_STATUS_MAP_ID.getLabel(), jsonString);
   }
    /**
     * Each value is cast to String. A non-string value throws, the catch prints it, and the map
     * keeps only the entries copied before that point.
     */
    public  Map<String, String> getRegionStatusMapID() {
    	Map<String, String> outputMap = new HashMap<String, String>();
   	try{
   	String jsonString = getString(KEYS.REGIONS_STATUS_MAP_ID.getLabel(), "{}");
   	JSONObject jsonObject = new JSONObject(jsonString);
   	Iterator<String> keysItr = jsonObject.keys();
   	while(keysItr.hasNext()) {
   	    String key = keysItr.next();
   	    String value = (String) jsonObject.get(key);
   	    outputMap.put(key, value);
   	}
   	}catch (Exception e) {
		e.printStackTrace();
		}
    	
    	return outputMap;
   }

	/**
	 * Same parsing as getRegionStatusMapID, except each value is cast to Boolean. A non-boolean
	 * value ends the copy early, and the entries read so far are returned.
	 */
	public Map<String, Boolean> getRegionStatusMap() {

    	Map<String, Boolean> outputMap = new HashMap<String, Boolean>();
    	try{
    	String jsonString = getString(KEYS.REGIONS_STATUS_MAP.getLabel(), "{}");
    	JSONObject jsonObject = new JSONObject(jsonString);
    	Iterator<String> keysItr = jsonObject.keys();
    	while(keysItr.hasNext()) {
    	    String key = keysItr.next();
    	    Boolean value = (Boolean) jsonObject.get(key);
    	    outputMap.put(key, value);
    	}
    	}catch (Exception e) {
		e.printStackTrace();
		}
    	return outputMap;
	}
	
	public void setCEPURL(String cepUrl) {
		putString(KEYS.CEP_URL.getLabel(), cepUrl);
	}

	public String getCEPURL(String defaultValue) {
		return getString(KEYS.CEP_URL.getLabel(),defaultValue);
	}
	
	public void setAppId(String cepUrl) {
		putString(KEYS.CEP_APP_ID.getLabel(), cepUrl);
	}

	public String getAppId(String defaultValue) {
		return getString(KEYS.CEP_APP_ID.getLabel(),defaultValue);
	}
	
	
	public void setTenantId(String cepUrl) {
		putString(KEYS.CEP_TENANT_ID.getLabel(), cepUrl);
	}

	public String getTenantId(String defaultValue) {
		return getString(KEYS.CEP_TENANT_ID.getLabel(),defaultValue);
	}

	public void setRemove(boolean defaultValue) {
		putBoolean(KEYS.REMOVE_NOTIFICATION.getLabel(), defaultValue);
	}
	public boolean getRemove(boolean defaultValue) {
		return getBoolean(KEYS.REMOVE_NOTIFICATION.getLabel(),defaultValue);
	}
	
	/**
	 * Writes the flag that isFirstTime reads. It defaults to true until something stores false
	 * here.
	 */
	public void firstTime(boolean defaultValue) {
		putBoolean(KEYS.FIRST_TIME.getLabel(), defaultValue);
	}
	public boolean isFirstTime() {
		return getBoolean(KEYS.FIRST_TIME.getLabel(),true);
	}
	public void setForceRestart(boolean defaultValue) {
		putBoolean(KEYS.FORCE_RESTART.getLabel(), defaultValue);
	}
	public boolean isForceRestart() {
		return getBoolean(KEYS.FORCE_RESTART.getLabel(),true);
	}
	
	/**
	 * Both flags default to true when they have never been written, so a fresh install returns
	 * true. Storing false in either flag makes this false.
	 */
	public boolean needResend(){
		return isFirstTime() && isForceRestart();
	}
	
	public void setOrientation(Integer orentation) {
		putInteger(KEYS.ORIENTATION_DEVICE.getLabel(), orentation);
	}
		
	/**
	 * Negative counts are clamped before storing. For example, -3 stores and returns 0, while 5
	 * stores and returns 5.
	 */
	public Integer setBadgeCount(Integer setBadge) {
		if(setBadge < 0)
			setBadge = 0;
		putInteger("badgeCount", setBadge);
		return setBadge;
	}
	
	public Integer getBadgeCount() {
		return getInteger("badgeCount", 0);
	}
	
	/**
	 * Returns -1 when no orientation has been stored.
	 */
	public Integer getOrientation() {
		return getInteger(KEYS.ORIENTATION_DEVICE.getLabel(), -1);
	}
	
	
	/**
	 * The stored map is where getDmcID looks up "dmcUserId" when no separate id has been saved.
	 */
	public void saveDMCDeviceInfoSPfromMap(Map<String, String> inputMap) {
    	JSONObject jsonObject = new JSONObject(inputMap);
    	String jsonString=jsonObject.toString();
     	putString(KEYS.DEVICE_INFO_DMC.getLabel(), jsonString);
    }
    /**
     * Same string-only parsing as getRegionStatusMapID. An absent key parses "{}" into an empty
     * map.
     */
    public  Map<String, String> getDMCDeviceInfoMapfromSP() {
    	Map<String, String> outputMap = new HashMap<String, String>();
    	try{
    	String jsonString = getString(KEYS.DEVICE_INFO_DMC.getLabel(), "{}");
    	JSONObject jsonObject = new JSONObject(jsonString);
    	Iterator<String> keysItr = jsonObject.keys();
    	while(keysItr.hasNext()) {
    	    String mapKey = keysItr.next();
    	    String value = (String) jsonObject.get(mapKey);
    	    outputMap.put(mapKey, value);
    	}
    	}catch (Exception e) {
		e.printStackTrace();
		}
    	
    	return outputMap;
   }
	
  /**
   * Stores the enum ordinal, so reordering the NotificationMode constants changes the meaning of
   * values already saved.
   */
  public void setNotificationMode(NotificationMode notificationMode){
	  putInteger(KEYS.NOTIFICATION_MODE.getLabel(), notificationMode.ordinal());
  }
  
  /**
   * The stored integer indexes values() directly. When nothing is stored, the BACKGROUND_ONLY
   * ordinal is used, which returns BACKGROUND_ONLY.
   */
  public NotificationMode getNotificationMode(){
	
	  return  NotificationMode.values()[getInteger(KEYS.NOTIFICATION_MODE.getLabel(), NotificationMode.BACKGROUND_ONLY.ordinal())];
  }
}
