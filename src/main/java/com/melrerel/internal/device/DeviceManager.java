/*
 * Keeps the device's state in a persisted snapshot and mirrors most changes to the server by
 * wrapping each change in a command object. Construction only wires dependencies and a load
 * listener; once the snapshot finishes loading, init either sends changed device fields to both
 * stores or, for an unregistered device, seeds the snapshot and starts registration through
 * RegistrationProcessor. A successful registration reads a user id and alias from the response
 * body, applies a Register command to both stores and posts true on the registered key; failures
 * are posted as exceptions on that key. Geo region data is kept apart from the snapshot, as JSON
 * in shared preferences.
 */
package com.melrerel.internal.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melrerel.DeviceInfo;
import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.InitDevice;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetDeviceRegistrationState;
import com.melrerel.internal.api.command.SetDmcUserId;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.PersistentSnapshotCommandStore;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.eventbus.EventProducer;
import com.melrerel.internal.geo.RegionsData;
import com.melrerel.internal.lifecycle.SdkLifecycleContext;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.persistence.PersistedCache;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners on REGISTERED_EVENT_KEY receive true after a successful registration, or an exception
 * when registration fails.
 */
@EventProducer(keys = DeviceManager.REGISTERED_EVENT_KEY, eventClass = Boolean.class)
public class DeviceManager implements PersistedCache, EventListener<SdkLifecycleContext> {

	private final Logger log;
	private final Logger devLog;

	private final Context context;

	private final EventBus eventBus;
	private final RegistrationProcessor registrationProcessor;

	public static final String PERSISTENCE_STATE_KEY = "DeviceRealState";
	/**
	 * Posted with true once the snapshot has loaded and init has run; getInitEventKey returns it
	 * so waiting components can subscribe.
	 */
	public static final String INIT_EVENT_KEY = "finished_init_" + DeviceManager.class.getName();
	public static final String REGISTERED_EVENT_KEY = "device_registered";


    /**
	 * object which forwards applied commands to the server
	 */
	private ServerProxyDeviceCommandStore serverStateProxy;

	/**
	 * object which holds the persisted snapshot of the device data
	 */
	private DevicePersistentSnapshot persistedState;

	/**
	 * Set only after the snapshot has loaded and init has run; getDeviceInfo uses it to choose
	 * between the snapshot and freshly collected info.
	 */
	private boolean deviceProxyInitialized;
	/**
	 * Stored by logOutDevice and called after every later registration outcome, with the alias on
	 * success or the error message on failure, until it is replaced.
	 */
	private GetAliasCallback logoutDeviceCallback;


	public DeviceManager(Context context, EventBus eventBus, RegistrationProcessor registrationProcessor, DevicePersistentSnapshot persistedState, ServerProxyDeviceCommandStore serverStateProxy) {
		this.log = LoggerFactory.getLogger();
		this.devLog = LoggerFactory.getDevLogger();

		this.context = context;
		this.eventBus = eventBus;
		this.persistedState = persistedState;
		this.serverStateProxy = serverStateProxy;
		this.registrationProcessor = registrationProcessor;

		// init runs from this listener, so nothing reads the snapshot during construction.
		persistedState.setOnLoadListener(persistedStateLoadListener);
	}

	private PersistentSnapshotCommandStore.LoadListener<Device> persistedStateLoadListener = new PersistentSnapshotCommandStore.LoadListener<Device>() {

		@Override
		public void onPersistedStateLoadingFinished(Device persistedState) {
			// init runs before the flag is set and the event posted, so INIT_EVENT_KEY listeners
			// see a snapshot that already holds the InitDevice or FieldsUpdate command.
			DeviceManager.this.init();
			deviceProxyInitialized = true;
			eventBus.postEvent(INIT_EVENT_KEY, true);
		}
	};



	/**
	 * The snapshot's registered flag picks the path: a registered device only sends fields that
	 * changed, while any other device gets a fresh Device written locally and sent for
	 * registration.
	 */
	private void init() {

		if (isRegistered()) {
			updateDeviceInfoState();

		} else {
			Device device = Device.createDevice(context);
			initPersistedState(device);
			registerAtServer(device);

		}

		// Each ComponentsShouldUpdate event calls init again through onEvent, repeating the same
		// registered-or-not check.
		eventBus.subscribe(this, "SdkLifecycleManager.ComponentsShouldUpdate", SdkLifecycleContext.class);

	}

	/**
	 * InitDevice goes to the local snapshot only; the server learns of the device through the
	 * registration request.
	 */
	private void initPersistedState(Device latestDeviceData) {
		Command<Device> initDeviceCommand = new InitDevice(latestDeviceData);
		persistedState.applyCommand(initDeviceCommand);
	}

	public void setDeviceRegistrationFlag(Boolean isRegistered) {
		SetDeviceRegistrationState cmd = new SetDeviceRegistrationState(isRegistered);
		applyCommandToPersistedState(cmd);
	}

	/**
	 * A snapshot that is still null counts as not registered.
	 */
	public boolean isRegistered() {
		Device device = persistedState.getSnapshot();
		if (device == null) {
			return false;
		}
		return device.isRegistered;
	}

	private void registerAtServer(Device device) {
		registrationProcessor.register(device, onRegistered);
	}

	/**
	 * Only stores the callback; nothing is sent until a registration finishes.
	 */
	public void logOutDevice(GetAliasCallback callback) {
		this.logoutDeviceCallback = callback;
	}

	/**
	 * The snapshot is updated before the command is forwarded to the server proxy.
	 */
	private void applyCommandToBothStates(Command command) {
		persistedState.applyCommand(command);
		serverStateProxy.applyCommand(command);
	}

	private void applyCommandToPersistedState(Command command) {
		persistedState.applyCommand(command);
	}


	public void setNewAlias(String newAlias) {
		SharedPreferenceUtil.getInstance(context).setAlias(newAlias);
		// getAlias() is read before the command is applied, so it yields the previous alias next
		// to the new one.
		SetAlias setAlias = new SetAlias(newAlias, getAlias(), getPushToken());
		// Unlike setAlias, this updates shared preferences and the local snapshot but sends
		// nothing to the server.
		applyCommandToPersistedState(setAlias);
	}

	public void getAliasFromServer(boolean shouldFetchDmcUserId, GetAliasCallback getAliasCallback) {
		GetAlias getAlias = new GetAlias(shouldFetchDmcUserId);
		// The callback must be set on the proxy before the command is applied, because the proxy
		// delivers the fetched alias through it.
		serverStateProxy.setGetAliasCallback(getAliasCallback);
		serverStateProxy.applyCommand(getAlias);
	}

	public void getCustomAttributes( boolean overwriteData, List<String> valueToGet,GetCustomAttributesCallback getCustomAttributesCallback) {
		// Duplicate names collapse in the set: ["a", "a", "b"] requests {a, b}.
		GetCustomAttributes getCustomAttribute = new GetCustomAttributes(new HashSet<>( valueToGet), overwriteData);
		serverStateProxy.setGetCustomAttributesCallback(getCustomAttributesCallback);
		serverStateProxy.applyCommand(getCustomAttribute);
	}

	/**
	 * Bridges RegistrationProcessor results into the device state and into the registered event.
	 */
	private RegistrationProcessor.Callback onRegistered = new RegistrationProcessor.Callback() {

		@Override
		public void onSuccess(NetworkResponse event) {
			onRegistered(false, event);
			// After the first success, a later retried registration response under the retry key
			// is processed again with isRetryRegistration true.
			eventBus.subscribe(onRetryRegistrationRequest, NetworkManager.EventKeyBuilder.getRetryKey(),
					NetworkResponse.class);
		}

		@Override
		public void onFail(Exception e) {
			log.d("Registration failed", e.getMessage());
			eventBus.postException(REGISTERED_EVENT_KEY, e);
			if(logoutDeviceCallback != null)
				logoutDeviceCallback.onError(e.getMessage());
		}
	};

	private EventListener<NetworkResponse> onRetryRegistrationRequest = new EventListener<NetworkResponse>() {

		@Override
		public void onEvent(String key, NetworkResponse event) {
			// Unsubscribing first means each subscription handles one retry response.
			eventBus.unsubscribe(this, key);
			onRegistered(true, event);
		}

		@Override
		public void onException(String key, Exception e) {
			eventBus.unsubscribe(this, key);
			log.d("Registration failed", e.getMessage());
			devLog.e(e, "Registration failed");
			eventBus.postException(REGISTERED_EVENT_KEY, e);
			if(logoutDeviceCallback != null)
				logoutDeviceCallback.onError(e.getMessage());
		}
	};
	private static final String DMC_USER_ID_KEY = "dmcUserId";
	/**
	 * A fresh Device from the context is used, not the snapshot. The response array holds the user
	 * id at index 0 and the alias at index 1: ["u1", "me"] stores dmcUserId=u1 and alias me in the
	 * device and shared preferences; ["u1"] leaves the alias null, so the logout callback gets
	 * null.
	 */
	private void onRegistered(boolean isRetryRegistration, NetworkResponse networkResponse) {
		Device device = Device.createDevice(context);

		List<String> stringResponse = toArray(networkResponse);

		String dmcUserId = stringResponse.size() > 0 ? stringResponse.get(0) : null;
		String alias = stringResponse.size() > 1 ? stringResponse.get(1) : null;

		// Empty strings are skipped, just like missing entries.
		if (dmcUserId != null && !dmcUserId.isEmpty()){
			Map<String, String> dmcAtrributes = device.getDmcAttributes();
			dmcAtrributes.put(DMC_USER_ID_KEY, dmcUserId);
			device.setDmcAttributes(dmcAtrributes);
			SharedPreferenceUtil.getInstance(context).setDmcID(dmcUserId);
		}

		if(alias != null && !alias.isEmpty()){
			device.alias = alias;

			SharedPreferenceUtil.getInstance(context).setAlias(alias);
		}

		log.i("Registration successful");
		// Both stores hold the Register result before true is posted, so listeners reacting to the
		// event read the new state.
		applyCommandToBothStates(new Register(device));
		eventBus.postEvent(REGISTERED_EVENT_KEY, true);

		// Only the retry path turns push on, fetching the token asynchronously.
		if(isRetryRegistration)
			setPushEnabled(true);

		if(logoutDeviceCallback != null)
			logoutDeviceCallback.onSuccess(alias);
	}

	/**
	 * Expects a body shaped {"payload": {"register": [...]}}; getString turns non-string elements
	 * into strings. Any JSONException, such as a missing key or a non-JSON body, yields an empty
	 * list, and onRegistered then sets neither id nor alias.
	 */
	private List<String> toArray(NetworkResponse response ){
		String stringResponse = response.getBody();

		JSONObject rootObject = null;
		JSONArray registerResponseObject = new JSONArray();
		try {
			rootObject = new JSONObject(stringResponse);
			JSONObject payloadObject = new JSONObject();
			payloadObject = rootObject.getJSONObject("payload");
			registerResponseObject = payloadObject.getJSONArray("register");
			List<String> array = new ArrayList();
			for(int i = 0; i < registerResponseObject.length(); i++)
				array.add(registerResponseObject.getString(i));
			return array;
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return new ArrayList<>();
    }

	/**
	 * The stored device compares itself with the current context; only a non-empty set of changed
	 * fields is sent to both stores.
	 */
	private void updateDeviceInfoState() {
		Device device = persistedState.getSnapshot();
		FieldsUpdate cmd = getFieldsUpdateCommand(device);

		if(isUpdateNeeded(cmd)) {
			applyCommandToBothStates(cmd);
		}
	}

	private boolean isUpdateNeeded(FieldsUpdate cmd) {
		Map keyValuePairs = cmd.getKeyValuePairs();
		return keyValuePairs.size() != 0;
	}

	public DeviceInfo getDeviceInfo() {
		Map<String, String> infoFields;
		// Before init has finished the snapshot may not be loaded, so live values are collected
		// from the context instead.
		if(isInitialized()) {
			infoFields = persistedState.getSnapshot().getInternalFields();
		} else {
			infoFields = collectDeviceInfo();
		}
		return new DeviceInfo(infoFields);
	}

	private FieldsUpdate getFieldsUpdateCommand(Device device) {
		Map<Device.InternalFieldsType, String> fields = device.getUpdatedFields(context);
		return new FieldsUpdate(fields);
	}

	@Override
	public boolean isInitialized() {
		return deviceProxyInitialized;
	}

	@Override
	public String getInitEventKey() {
		return INIT_EVENT_KEY;
	}

	private Map<String, String> collectDeviceInfo() {
		return Device.collectDeviceInfo(context);
	}


	public Set<String> getTags() {
		Device device = persistedState.getSnapshot();
		if (device == null) {
			// A snapshot that is not loaded yet gives an empty set, not null.
			return Collections.emptySet();
		}
		return device.getTags();
	}

	public void addTags(String... tags) {
		// Duplicate tags collapse in the set before the command goes to both stores.
		Set<String> tagsSet = new HashSet<>(Arrays.asList(tags));
		Tags.Add cmd = new Tags.Add(tagsSet);
		applyCommandToBothStates(cmd);
	}

	public void removeTags(String... tags) {
		Set<String> tagsSet = new HashSet<>(Arrays.asList(tags));
		Tags.Remove cmd = new Tags.Remove(tagsSet);
		applyCommandToBothStates(cmd);
	}

	/**
	 * Sends the alias change to the server proxy only; the local snapshot is not updated here.
	 * With push enabled the command waits for the Firebase token and carries it, and getAlias()
	 * inside the listener is read when the token arrives; otherwise it is sent at once with a null
	 * token.
	 */
	public void setAlias(final String alias) {

		if(isPushEnabled()) {
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
						@Override
						public void onSuccess(InstanceIdResult instanceIdResult) {
							String push_token= instanceIdResult.getToken();
							SetAlias command = new SetAlias(alias, getAlias(), push_token);
							serverStateProxy.applyCommand(command);
						}
					});
		} else {
			SetAlias command = new SetAlias(alias, getAlias(), null);
			serverStateProxy.applyCommand(command);
		}
	}

	private void setAliasFromResponse(String alias) {
		// This single-argument form is applied to the local snapshot only.
		SetAlias cmd = new SetAlias(alias);
		applyCommandToPersistedState(cmd);
	}

	private void setDmcUserIdFromResponse(String dmcUserId) {
		SetDmcUserId cmd = new SetDmcUserId(dmcUserId);
		applyCommandToPersistedState(cmd);
	}

	/**
	 * A null token is stored as an empty string, which isPushEnabled treats as disabled. The
	 * stored pushEnabled flag is kept, defaulting to true when no snapshot exists.
	 */
	public void setPushToken(String token) {
		if (token == null) {
			token = "";
		}
		boolean pushEnabled = true;
		if (persistedState != null) {
			Device device = persistedState.getSnapshot();
			if (device != null) {
				pushEnabled = device.pushEnabled;
			}
		}
		PushOptInOut command = new PushOptInOut(pushEnabled, token);
		applyCommandToBothStates(command);
	}

	/**
	 * The command is applied only when the token request succeeds; no listener handles failure, so
	 * nothing is applied then.
	 */
	public void setPushEnabled(final boolean enabled) {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String push_token= instanceIdResult.getToken();
						PushOptInOut command = new PushOptInOut(enabled, push_token);
						applyCommandToBothStates(command);
					}
				});
	}

    /**
     * The caller supplies the token, so the command is applied at once with no Firebase call.
     */
    public void setPushEnabled(boolean enabled, String push_token) {
        PushOptInOut command = new PushOptInOut(enabled, push_token);
        applyCommandToBothStates(command);
    }

    /**
     * The overload is chosen by the argument's static type: setCustomField("age", 5) boxes 5 and
     * takes the Number version.
     */
    public void setCustomField(String fieldName, String stringValue) {
		SetCustom.StringAttribute cmd = new SetCustom.StringAttribute(fieldName, stringValue);
		applyCommandToBothStates(cmd);
	}
	
	public void setCustomField(String fieldName, Number numericValue) {
		SetCustom.NumericAttribute cmd = new SetCustom.NumericAttribute(fieldName, numericValue);
		applyCommandToBothStates(cmd);
	}
	
	public void setCustomField(String fieldName, Date dateValue) {
		SetCustom.DateAttribute cmd = new SetCustom.DateAttribute(fieldName, dateValue);
		applyCommandToBothStates(cmd);
	}

	public void setCustomField(String fieldName, Boolean boolValue) {
		SetCustom.BooleanAttribute cmd = new SetCustom.BooleanAttribute(fieldName, boolValue);
		applyCommandToBothStates(cmd);
	}

	/**
	 * Overwrites the stored key with an empty RegionsData instead of removing it.
	 */
	public void flushRegionsData() {
		setGeoRegions(new RegionsData());
    }

	public void setGeoRegions(RegionsData regions) {
		setRegionDataFromPrefs(REGION_DATA_KEY, regions);
	}

	public String getAlias() {
		Device device = persistedState.getSnapshot();
		if (device != null) {
			return device.alias;
		}
		return null;
	}

	public String getDmcUserId() {
		Device device = persistedState.getSnapshot();
		if (device != null) {
			Map<String, String> dmcAtrributes = device.getDmcAttributes();
			// Null when no user id was stored under "dmcUserId".
			return dmcAtrributes.get(DMC_USER_ID_KEY);
		}
		return null;
	}

	public RegionsData getGeoRegions() {
		return getRegionDataFromPrefs(REGION_DATA_KEY);
    }
	
	public String getPushToken() {
		Device device = persistedState.getSnapshot();
		if (device != null) {
			return device.pushToken;
		}
		return null;
	}
	
	public boolean isPushEnabled() {
		Device device = persistedState.getSnapshot();
		// Needs the flag and a non-empty token: pushEnabled true with token "" gives false.
		return device != null && device.pushEnabled && !TextUtils.isEmpty(device.pushToken);
	}
	
	public Device getDevice() {
		return persistedState.getSnapshot();
	}

	/*
	 * Returns the attribute value for the given attribute key as a String
     */
	public String getAttributeStringValue(String key) {
		if (persistedState != null) {
			Device device = persistedState.getSnapshot();
			// Null when the snapshot is not loaded yet.
			if (device == null) {
				return null;
			}
			return device.getAttributeStringValue(key);
		}
		return null;
	}

    public void getDeviceAttributes()
    {
    }

	@Override
	public void onEvent(String key, SdkLifecycleContext sdkLifecycleContext) {
		// A lifecycle update re-runs init, which may register again or push changed fields.
		init();
	}

	@Override
	public void onException(String key, Exception e) {

	}

	public static final String PREFS_NAME = "melrerel";
	public static final String REGION_DATA_KEY = "region_data";

	public SharedPreferences getSharedPreferences() {
		// The same private preferences file holds every region entry.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setRegionDataFromPrefs(String prefName, RegionsData regionsData) {
		try {
			SharedPreferences prefs = getSharedPreferences();
			if(prefs != null) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				Gson gson = new Gson();
				String json = gson.toJson(regionsData);
				prefsEditor.putString(prefName, json);
				// commit writes synchronously, so the JSON is stored before the method returns.
				prefsEditor.commit();
			} else {
				log.e("null shared preferences");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Falls back to an empty RegionsData when the key is absent, the preferences are null or Gson
	 * throws while parsing.
	 */
	public RegionsData getRegionDataFromPrefs(String prefName) {
		SharedPreferences prefs = getSharedPreferences();
		if(prefs != null) {
			final String prefsStr = prefs.getString(prefName, null);
			if (prefsStr == null) {
				return new RegionsData();
			}
			RegionsData res;
			try {
				Gson gson = new Gson();
				res = gson.fromJson(prefsStr, RegionsData.class);
			} catch (Exception e) {
				log.e(e.toString() + " Unable to parse regions data");
				res = new RegionsData();
			}
			return res;
		} else {
			log.e("null shared preferences");
			return new RegionsData();
		}
	}

}
