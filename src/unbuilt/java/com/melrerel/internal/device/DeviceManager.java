/*
 * Fronts the device state: reads come from the local snapshot store, and each change is built as a
 * command that goes either to that store alone or to it and the server proxy store. When the
 * persisted snapshot finishes loading, an unregistered device gets an InitDevice applied locally
 * and a registration run, while a registered one sends only its changed fields; the same path
 * reruns on each lifecycle update event. A successful registration applies Register to both stores
 * and posts true under DEVICE_REGISTERED_KEY, and a failure posts the exception. Geo region data
 * is kept apart, as JSON in shared preferences.
 */
package com.melrerel.internal.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melrerel.DeviceInfo;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.InitDevice;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetDeviceRegistrationState;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.commandstore.DeviceStateStore;
import com.melrerel.internal.commandstore.PersistentSnapshotCommandStore;
import com.melrerel.internal.commandstore.ServerProxyCommandStore;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.eventbus.EventProducer;
import com.melrerel.internal.geo.GeoRegionsState;
import com.melrerel.internal.lifecycle.LifecycleEvent;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.PersistedCache;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Declares the registration result event that registrationCallback posts.
 */
@EventProducer(keys = {DeviceManager.DEVICE_REGISTERED_KEY}, eventClass = Boolean.class)
public class DeviceManager implements EventListener, PersistedCache {

  private final Logger logger = LoggerFactory.getLogger();
  public static final String DEVICE_STATE_KEY = "DeviceRealState";
  public static final String INIT_FINISHED_KEY = "finished_init_" + DeviceManager.class.getName();
  public static final String DEVICE_REGISTERED_KEY = "device_registered";
  public static final String PREFS_NAME = "melrerel";
  public static final String REGION_DATA_KEY = "region_data";
  private final Context context;
  private final EventBus eventBus;
  private final RegistrationProcessor registrationProcessor;
  private DeviceStateStore snapshotStore;
  private ServerProxyCommandStore commandStore;
  // Becomes true only after the first initialize call from the load listener has run;
  // getDeviceInfo switches its data source on it.
  private boolean initialized;

  public DeviceManager(
      Context context,
      EventBus eventBus,
      RegistrationProcessor registrationProcessor,
      DeviceStateStore snapshotStore,
      ServerProxyCommandStore commandStore) {
    this.context = context;
    this.eventBus = eventBus;
    this.snapshotStore = snapshotStore;
    this.commandStore = commandStore;
    this.registrationProcessor = registrationProcessor;

    // loadListener is declared below, but field initializers run before this body, so the store
    // receives a non-null listener.
    snapshotStore.setLoadListener(loadListener);
  }

  // Runs once persisted device state is available, because initialize decides between registering
  // and updating from that snapshot.
  private PersistentSnapshotCommandStore.LoadListener<Device> loadListener =
      new PersistentSnapshotCommandStore.LoadListener<Device>() {

        @Override
        public void onPersistedStateLoadingFinished(Device state) {
          initialize();
          // Flipping the flag after initialize means anyone who sees isInitialized true, including
          // listeners of INIT_FINISHED_KEY, finds registration or the field update already
          // started.
          initialized = true; // in this order!
          eventBus.postEvent(INIT_FINISHED_KEY, true);
        }
      };

  // Called again for every lifecycle update, so an unregistered device retries registration and a
  // registered one resends changed fields each time; each call also subscribes again.
  private void initialize() {
    if (this.isRegistered()) {
      updateFields();
    } else {
      // A fresh Device is built from the context and put into the local store through InitDevice
      // before registration starts.
      Device device = Device.createDevice(context);
      sendInitDevice(device);
      register(device);
    }

    eventBus.subscribe(this, "SdkLifecycleManager.ComponentsShouldUpdate", LifecycleEvent.class);
  }

  private void sendInitDevice(Device Device) {
    InitDevice initDevice = new InitDevice(Device);
    snapshotStore.applyCommand(initDevice);
  }

  // Local only: the state change is not queued for the server.
  public void setRegistrationState(Boolean isRegistered) {
    SetDeviceRegistrationState setRegistrationState = new SetDeviceRegistrationState(isRegistered);
    applyToStore(setRegistrationState);
  }

  // A missing snapshot counts as not registered.
  public boolean isRegistered() {
    Device real = snapshotStore.getSnapshot();
    if (real == null) {
      return false;
    }

    return real.isRegistered;
  }

  private void register(Device device) {
    registrationProcessor.start(device, registrationCallback);
  }

  private RegistrationProcessor.Callback registrationCallback =
      new RegistrationProcessor.Callback() {

        @Override
        public void onSuccess() {
          logger.i("Registration successful");
          // The command carries a newly built Device rather than the stored one.
          applyToAll(new Register(Device.createDevice(context)));
          eventBus.postEvent(DEVICE_REGISTERED_KEY, true);
        }

        @Override
        public void onFail(Exception e) {
          logger.d("Registration failed", e.getMessage());
          eventBus.postException(DEVICE_REGISTERED_KEY, e);
        }
      };

  // The snapshot store is updated first, then the command is queued on the server proxy, which
  // sends only while the snapshot reports registered.
  private void applyToAll(Command<Device> command) {
    snapshotStore.applyCommand(command);
    commandStore.applyCommand(command);
  }

  private void applyToStore(Command<Device> command) {
    snapshotStore.applyCommand(command);
  }

  // Unlike updateAlias, this changes only the local store.
  public void setAlias(String alias) {
    SetAlias setAlias = new SetAlias(alias);
    applyToStore(setAlias);
  }

  private void updateFields() {
    FieldsUpdate fieldsUpdate = buildFieldsUpdate(snapshotStore.getSnapshot());
    // An empty key-value map means nothing changed, so no command is queued.
    if (hasUpdates(fieldsUpdate)) {
      applyToAll(fieldsUpdate);
    }
  }

  private boolean hasUpdates(FieldsUpdate fieldsUpdate) {
    return fieldsUpdate.getKeyValuePairs().size() != 0;
  }

  // Before initialization the info is collected straight from the context; afterwards it comes
  // from the stored device's internal fields.
  public DeviceInfo getDeviceInfo() {
    Map<String, String> info;
    if (this.isInitialized()) {
      info = snapshotStore.getSnapshot().getInternalFields();
    } else {
      info = this.collectDeviceInfo();
    }
    return new DeviceInfo(info);
  }

  private FieldsUpdate buildFieldsUpdate(Device real) {
    Map<String, String> smap = real.getUpdatedFields(context);
    return new FieldsUpdate(smap);
  }

  @Override
  public boolean isInitialized() {
    return initialized;
  }

  @Override
  public String getInitEventKey() {
    return DeviceManager.INIT_FINISHED_KEY;
  }

  private Map<String, String> collectDeviceInfo() {
    return Device.collectDeviceInfo(context);
  }

  // Empty set when no snapshot exists.
  public Set<String> getTags(){
    Device device = snapshotStore.getSnapshot();
    if (device == null) {
      return Collections.emptySet();
    }
    return device.getTags();
  }

  // Duplicate tags collapse in the HashSet before the command is built.
  public void addTags(String... tags) {
    HashSet<String> tagSet = new HashSet<>(Arrays.asList(tags));
    Tags.Add changeTags = new Tags.Add(tagSet);
    applyToAll(changeTags);
  }

  public void removeTags(String... tags) {
    HashSet<String> tagSet = new HashSet<>(Arrays.asList(tags));
    Tags.Remove changeTags = new Tags.Remove(tagSet);
    applyToAll(changeTags);
  }

  public void updateAlias(String alias) {
    SetAlias setAlias = new SetAlias(alias);
    applyToAll(setAlias);
  }

  // A null token is stored as an empty string, and the opt-in flag keeps the snapshot's current
  // value, or true when there is no snapshot.
  public void updatePushToken(String pushToken) {
    pushToken = pushToken == null ? "" : pushToken;
    boolean pushEnabled = true;
    if (snapshotStore != null) {
      Device real = snapshotStore.getSnapshot();

      if (real != null) {
        pushEnabled = real.pushEnabled;
      }
    }

    PushOptInOut push = new PushOptInOut(pushEnabled, pushToken);
    applyToAll(push);
  }

  // Fetches the current Firebase token asynchronously and applies the opt-in only when that
  // succeeds; on failure nothing is applied.
  public void setPushEnabled( final boolean enabled) {
    FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
              @Override
              public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                PushOptInOut push = new PushOptInOut(enabled, newToken);
                applyToAll(push);
              }
            });
  }

  public void setPushOptIn(boolean pushEnabled, String pushToken) {
    PushOptInOut push = new PushOptInOut(pushEnabled, pushToken);
    applyToAll(push);
  }

  public void setCustomString(String field, String value) {
    SetCustom custom = new SetCustom.StringAttribute(field, value);
    applyToAll(custom);
  }

  public void setCustomNumber(String field, Number value) {
    SetCustom custom = new SetCustom.NumericAttribute(field, value);
    applyToAll(custom);
  }

  public void setCustomDate(String field, Date value) {
    SetCustom custom = new SetCustom.DateAttribute(field, value);
    applyToAll(custom);
  }

  public void setCustomBoolean(String field, Boolean value) {
    SetCustom custom = new SetCustom.BooleanAttribute(field, value);
    applyToAll(custom);
  }

  // Overwrites the stored region data with an empty GeoRegionsState.
  public void resetRegion() {
    setRegion(new GeoRegionsState());
  }

  public void setRegion(GeoRegionsState region) {
    saveRegion(REGION_DATA_KEY, region);
  }

  // Null when no snapshot exists.
  public String getAlias() {
    Device snapshot = snapshotStore.getSnapshot();
    if (snapshot != null) {
      return snapshot.alias;
    }
    return null;
  }

  public GeoRegionsState getRegion() {
    return loadRegion(REGION_DATA_KEY);
  }

  // Null when no snapshot exists.
  public String getPushToken() {
    Device snapshot = snapshotStore.getSnapshot();
    if (snapshot != null) {
      return snapshot.pushToken;
    }
    return null;
  }

  // Push counts as active only with push enabled and a non-empty token; no snapshot means
  // inactive.
  public boolean isPushActive() {
    Device device = snapshotStore.getSnapshot();
    if (device == null) {
      return false;
    }
    return device.pushEnabled && !TextUtils.isEmpty(device.pushToken);
  }

  public Device getDevice() {
    return snapshotStore.getSnapshot();
  }

  public String getAttributeValue(String fieldName) {
    Device device = snapshotStore.getSnapshot();
    if (device == null) {
      return null;
    }
    return device.getAttributeStringValue(fieldName);
  }

  @Override
  public void onEvent(String key, Object event) {
    // Casts to LifecycleEvent, the only type this class subscribes with; any other payload throws
    // ClassCastException.
    onLifecycleEvent(key, (LifecycleEvent) event);
  }

  public void onLifecycleEvent(String key, LifecycleEvent event) {
    initialize();
  }

  @Override
  public void onException(String key, Exception exception) {}

  public void reset() {}

  public SharedPreferences getPreferences() {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  // commit writes synchronously, and its result is not checked.
  public void saveRegion(String key, GeoRegionsState regions) {
    SharedPreferences prefs = getPreferences();

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      Gson gson = new Gson();
      String json = gson.toJson(regions);
      editor.putString(key, json);
      editor.commit();
    } else {
      logger.e("null shared preferences");
    }
  }

  // A missing key, missing preferences or a parse failure all fall back to an empty
  // GeoRegionsState.
  public GeoRegionsState loadRegion(String key) {
    SharedPreferences prefs = getPreferences();

    if (prefs != null) {
      String json = prefs.getString(key, null);
      if (json == null) {

        return new GeoRegionsState();
      }

      GeoRegionsState obj;

      try {
        obj = new Gson().fromJson(json, GeoRegionsState.class);
      } catch (Exception e) {
        logger.e(e.toString() + " Unable to parse regions data");
        obj = new GeoRegionsState();
      }

      return obj;
    } else {
      logger.e("null shared preferences");
      return new GeoRegionsState();
    }
  }
}
