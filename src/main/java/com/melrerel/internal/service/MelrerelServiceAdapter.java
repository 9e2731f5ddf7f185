/*
 * Bridges the public SDK calls to a bound Android service. The constructor binds the service, sets
 * up the lifecycle tracker and the notification channel, and builds an adapter thread with a
 * runner that waits on a latch until onServiceConnected stores the service, then initializes the
 * service and its plugins. Setters and reports are wrapped as Runnables and queued on that adapter
 * thread. Most setters first check isQueryReady and return NOT_INITIALIZED without queuing, while
 * report, push and logout calls queue unconditionally and return SUCCESS. Most getters read the
 * service synchronously and fall back to null, false, an empty set or DeviceInfo.NA when it is not
 * ready. The service reference is shared state: it is set on connect, cleared on disconnect and
 * read by every command.
 */
package com.melrerel.internal.service;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelOptions;
import com.melrerel.DeviceInfo;
import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.RequestStatus;
import com.melrerel.analytics.Event;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.di.ServicesComponent;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.geo.geotargeting.LocationListener;
import com.melrerel.internal.geo.geotargeting.LocationRequestOptions;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.lifecycle.ActivityLifecycleCallbacksTracker;
import com.melrerel.internal.lifecycle.ActivityStartStopTracker;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTrackerImpl;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.push.RichType;
import com.melrerel.internal.ui.VideoDialog;
import com.melrerel.push.dialog.ImageDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class MelrerelServiceAdapter {
	/**
	 * Set by the constructor, so getInstance returns the most recently constructed adapter, or
	 * null before any exists.
	 */
	private static MelrerelServiceAdapter INSTANCE;

	private final Logger log = LoggerFactory.getLogger();
	private final Logger devLog = LoggerFactory.getDevLogger();

	/**
	 * Released by onServiceConnected and recreated on each bindMelrerelService call, so it must
	 * exist before the adapter thread's runner awaits it.
	 */
	private CountDownLatch serviceBoundedLatch;
	/**
	 * Null until the binder callback stores it, and null again after a disconnect; isQueryReady
	 * checks it for null, but many other methods dereference it directly.
	 */
	private MelrerelService melrerelService = null;
	private final Configuration config;

	private AdapterHandlerThread adapterHandlerThread;

	final ApplicationLifecycleTrackerImpl applicationLifecycleTracker;

	/**
	 * Holds each pending init event listener from addInitListener until that listener unsubscribes
	 * after its first event or error.
	 */
	Set<EventListener<Boolean>> initListeners = new HashSet<EventListener<Boolean>>();
	private ActivityLifecycleCallbacksTracker activityLifecycleCallbacksTracker;

	public static MelrerelServiceAdapter getInstance() {
		return INSTANCE;
	}

	public Activity getActivity() {

		return applicationLifecycleTracker.getCurrentActivity();
	}

	/**
	 * Order matters: binding creates the latch before the adapter thread and its waiting runner
	 * are built, so the runner never awaits a null latch.
	 */
	public MelrerelServiceAdapter(final Application application, Configuration config) {
		this.INSTANCE = this;
		this.config = config;

		ActivityStartStopTracker activityLifecycleTracker = getActivityLifecycleTracker(application);

		applicationLifecycleTracker = new ApplicationLifecycleTrackerImpl(activityLifecycleTracker);

		bindMelrerelService(application);
		adapterHandlerThread = new AdapterHandlerThread(new WaitingForServiceRunner());

		NotificationManager mgr = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created only on Android O (API 26) and later, where notifications require
		// one; the null check on the manager guards getSystemService returning null.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel("channel_id_001", "Mapp notification channel", importance);
			if(mgr != null) {
				mgr.createNotificationChannel(mChannel);
			}
		}
		// When the configuration asks for it, all notifications this app is currently showing are
		// removed at startup.
		if(config.onStartRemoveNotifications && mgr != null) {
			mgr.cancelAll();
		}
	}

	private void deleteInstance() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					FirebaseInstanceId.getInstance().deleteInstanceId();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not running, but the result arrives later
	 * through serviceConnection, so returning from here does not mean the service is available.
	 */
	private void bindMelrerelService(Application application) {
		serviceBoundedLatch = new CountDownLatch(1);
		Intent bindServiceIntent = new Intent(application, MelrerelService.class);
		application.bindService(bindServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		log.d("Connecting to Melrerel service");
	}

	private ActivityStartStopTracker getActivityLifecycleTracker(Application application) {
		activityLifecycleCallbacksTracker = new ActivityLifecycleCallbacksTracker(application);

		return activityLifecycleCallbacksTracker;
	}

	/**
	 * Unregisters the callbacks tracker that the constructor created, using the given application.
	 */
	public void clearActivityLifecycleTracker(Application application) {
		if (activityLifecycleCallbacksTracker != null)
			activityLifecycleCallbacksTracker.unregisterCallBackListener(application, activityLifecycleCallbacksTracker);
	}

	/**
	 * The binder is cast to the service's local MelrerelBinder, and any exception from the cast or
	 * the lookup is only written to the dev log.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			try {

				MelrerelService.MelrerelBinder binder = (MelrerelService.MelrerelBinder) iBinder;
				melrerelService = binder.melrerel();
				// This releases WaitingForServiceRunner, which may only call melrerelService.init()
				// once melrerelService is set on the line above.
				serviceBoundedLatch.countDown();
				log.d("Connected to Melrerel service");
			} catch (Exception e) {
				devLog.d(e.getMessage());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// After this, isQueryReady() returns false, and queued commands that touch
			// melrerelService run against null.
			melrerelService = null;
			log.d("Disconnected from Melrerel service");
		}
	};

	/**
	 * Ready means both bound and initialized: a bound service whose init has not finished still
	 * yields false, which the setters turn into NOT_INITIALIZED.
	 */
	public boolean isQueryReady() {
		if (melrerelService != null) {
			return melrerelService.isInitialized();
		} else {
			log.w("Melrerel service not ready");
			return false;
		}
	}

	/**
	 * Returns the DeviceInfo.NA placeholder rather than null when the service is not ready.
	 */
	public DeviceInfo getDeviceInfo() {

		if (isQueryReady()) {
			DeviceInfo deviceInfo = melrerelService.deviceManager.getDeviceInfo();
			log.d("getDeviceInfo", deviceInfo);
			return deviceInfo;
		}

		return DeviceInfo.NA;
	}

	AdapterHandlerThread getAdapterHandlerThread() {
		return adapterHandlerThread;
	}

	/**
	 * Rejects null and whitespace-only aliases before the readiness check, e.g. "  " trims to
	 * empty and yields INVALID_VALUE without queuing anything; a valid alias is applied later on
	 * the adapter thread, so SUCCESS only means it was queued.
	 */
	public RequestStatus setAlias(final String alias) {
		if (alias == null || alias.trim().isEmpty()) {
			return RequestStatus.INVALID_VALUE;
		}
		return runRequestOnABackgroundThread(new Runnable() {
			@Override
			public void run() {
				log.d("setAlias", alias);
				melrerelService.deviceManager.setAlias(alias);
			}
		});
	}

	/**
	 * Unlike setAlias, passes the alias through without validation and calls setNewAlias instead
	 * of setAlias.
	 */
	public RequestStatus setDeviceAlias(final String alias) {
		return runRequestOnABackgroundThread(new Runnable() {
			@Override
			public void run() {
				log.d("setAlias", alias);
				melrerelService.deviceManager.setNewAlias(alias);
			}
		});
	}

	/**
	 * The alias comes back through the callback, not through the return value; the status only
	 * says whether the request was queued.
	 */
	public RequestStatus getAliasFromServer(final boolean persist, final GetAliasCallback callback) {
		return runRequestOnABackgroundThread(new Runnable() {
			@Override
			public void run() {
				log.d("GetAliasFromServer");
				melrerelService.deviceManager.getAliasFromServer(persist, callback);
			}
		});
	}

	/**
	 * The attributes come back through the callback; the status only says whether the request was
	 * queued.
	 */
	public RequestStatus getCustomAttributes(final boolean persist, final List<String> customAttributes, final GetCustomAttributesCallback callback) {
		return runRequestOnABackgroundThread(new Runnable() {
			@Override
			public void run() {
				log.d("GetCustomAttributes");
				melrerelService.deviceManager.getCustomAttributes(persist, customAttributes, callback);
			}
		});
	}

	/**
	 * Null here can mean either that the service is not ready or that the device manager returned
	 * null.
	 */
	public String getAlias() {
		if (isQueryReady()) {
			String alias = melrerelService.deviceManager.getAlias();
			log.d("getAlias", alias);
			return alias;
		} else {
			return null;
		}
	}

	public RequestStatus addTags(final String... tags) {
		return runRequestOnABackgroundThread(new Runnable() {

			@Override
			public void run() {
				log.d("addTags", tags);
				melrerelService.deviceManager.addTags(tags);
			}
		});
	}

	public RequestStatus removeTags(final String... tags) {
		return runRequestOnABackgroundThread(new Runnable() {

			@Override
			public void run() {
				log.d("removeTags", tags);
				melrerelService.deviceManager.removeTags(tags);
			}
		});

	}

	/**
	 * Only a null key is rejected, and it is checked first, so a null key yields INVALID_VALUE
	 * even when the service is not ready; an empty key goes on to the readiness check.
	 */
	private RequestStatus runKeyedRequestOnABackgroundThread(String key, Runnable runnable) {
		if (key == null) {
			return RequestStatus.INVALID_VALUE;
		}
		return runRequestOnABackgroundThread(runnable);
	}

	/**
	 * Gate shared by most setters: when the service is not ready the runnable is dropped and
	 * NOT_INITIALIZED is returned, so nothing is replayed after init.
	 */
	private RequestStatus runRequestOnABackgroundThread(Runnable runnable) {
		if (isQueryReady()) {
			adapterHandlerThread.runCommand(runnable);
			return RequestStatus.SUCCESS;
		} else {
			return RequestStatus.NOT_INITIALIZED;
		}
	}

	public RequestStatus setCustomAttribute(final String key, final String value) {
		return runKeyedRequestOnABackgroundThread(key, new Runnable() {
			@Override
			public void run() {
				log.d("setCustomAttribute", key, "=", value);
				melrerelService.deviceManager.setCustomField(key, value);
			}
		});
	}

	public RequestStatus setCustomAttribute(final String key, final Date value) {
		return runKeyedRequestOnABackgroundThread(key, new Runnable() {
			@Override
			public void run() {
				log.d("setCustomAttribute", key, "=", value);
				melrerelService.deviceManager.setCustomField(key, value);
			}
		});
	}

	public RequestStatus setCustomAttribute(final String key, final Number value) {
		return runKeyedRequestOnABackgroundThread(key, new Runnable() {
			@Override
			public void run() {
				log.d("setCustomAttribute", key, "=", value);
				melrerelService.deviceManager.setCustomField(key, value);
			}
		});
	}

	public RequestStatus setCustomAttribute(final String key, final Boolean value) {
		return runKeyedRequestOnABackgroundThread(key, new Runnable() {
			@Override
			public void run() {
				log.d("setCustomAttribute", key, "=", value);
				melrerelService.deviceManager.setCustomField(key, value);
			}
		});
	}

	public Set<String> getTags() {
		if (isQueryReady()) {
			Set<String> tags = melrerelService.deviceManager.getTags();
			log.d("getTags", tags);
			return tags;
		} else {
			// When the service is not ready, returns an empty immutable set, never null.
			return Collections.emptySet();
		}
	}

	public String getAttributeStringValue(String key) {
		if (isQueryReady()) {
			String value = melrerelService.deviceManager.getAttributeStringValue(key);
			log.d("getAttribute", key, "=", value);
			return value;
		} else {
			return null;
		}
	}

	/**
	 * Delegates to the String overload with an empty value, so it shares that overload's null-key
	 * check, readiness check and queuing.
	 */
	public RequestStatus removeAttribute(String key) {
		log.d("removeAttribute", key);
		return setCustomAttribute(key, "");
	}

	/**
	 * Unlike the setters, this has no readiness check: the event is queued even before init and
	 * SUCCESS is always returned.
	 */
	public RequestStatus reportEvent(final Event event) {
		log.d("reportEvent", event);
		adapterHandlerThread.runCommand(new Runnable() {
			@Override
			public void run() {
				melrerelService.analytics.reportEvent(event);
			}
		});
		return RequestStatus.SUCCESS;
	}

	public RequestStatus reportPushEvent(final PushEvent pushEvent) {
		adapterHandlerThread.runCommand(new Runnable() {

			@Override
			public void run() {
				log.d("reportPushEvent");
				melrerelService.analytics.reportPushEvent(pushEvent);
			}
		});
		return RequestStatus.SUCCESS;
	}

	/**
	 * Passes an empty string as the token, while refreshPushTokenFCM passes the token it is given.
	 */
	public void refreshPushToken() {
		adapterHandlerThread.runCommand(new Runnable() {

			@Override
			public void run() {
				log.d("refreshPushToken");
				melrerelService.pushManager.updateToken("");
			}
		});
	}

	public void refreshPushTokenFCM(final String token) {
		adapterHandlerThread.runCommand(new Runnable() {

			@Override
			public void run() {
				log.d("refreshPushToken");
				melrerelService.pushManager.updateToken(token);
			}
		});
	}


	/**
	 * Queued without a readiness check, so SUCCESS is returned even if the service is not yet
	 * bound.
	 */
	public RequestStatus setPushEnabled(final boolean enabled) {
		adapterHandlerThread.runCommand(new Runnable() {
			@Override
			public void run() {
				log.d("setPushEnabled", enabled);
				melrerelService.pushManager.setPushEnabled(enabled);
			}
		});
		return RequestStatus.SUCCESS;
	}

	/**
	 * Reads the push manager synchronously; false also stands for a service that is not ready.
	 */
	public boolean isPushEnabled() {
		if (isQueryReady()) {
			return melrerelService.pushManager.isPushEnabled();
		} else {
			return false;
		}
	}

	public Device getDevice() {
		if (isQueryReady()) {
			return melrerelService.pushManager.getDevice();
		} else {
			return null;
		}
	}

	/**
	 * The caller's listener is held only weakly, so registering does not keep it alive, and if it
	 * has been collected by the time the event arrives, nothing is called.
	 */
	public void addInitListener(final Melrerel.OnInitCompletedListener initCompletedListener) {
		final WeakReference<Melrerel.OnInitCompletedListener> listenerReference = new WeakReference<Melrerel.OnInitCompletedListener>(initCompletedListener);
		adapterHandlerThread.runCommand(new Runnable() {
			@Override
			public void run() {
				final EventListener<Boolean> eventListener = new EventListener<Boolean>() {
					// Cleared by unsubscribe, so a second queryReady post, such as the one from
					// makeSureWeDidntMissInitEvent, does not call the listener again.
					public AtomicBoolean subscribed = new AtomicBoolean(true);

					@Override
					public void onEvent(String eventName, Boolean event) {
						devLog.d("Init event received, call listener");

						if (subscribed.get()) {
							unsubscribe();
							Melrerel.OnInitCompletedListener listener = listenerReference.get();
							if (listener != null) {
								listener.onInitCompleted(true, null);
								// After a successful init, the in-app device info request is
								// triggered, but only when the caller's listener is still
								// reachable.
								getDeviceInfoDMC();
							}
						}
					}

					@Override
					public void onException(String eventName, Exception exception) {
						devLog.d("Init error received, call listener", exception.getMessage());
						if (subscribed.get()) {
							unsubscribe();
							Melrerel.OnInitCompletedListener listener = listenerReference.get();
							if (listener != null) {
								listener.onInitCompleted(false, exception);
							}
						}
					}

					// Detaches from the event bus, drops the strong reference held in
					// initListeners and clears the flag, in that order.
					private synchronized void unsubscribe() {
						melrerelService.eventBus.unsubscribe(this, "MelrerelService.queryReady");

						initListeners.remove(this);
						subscribed.set(false);
					}
				};

				devLog.d("Added init listener", initCompletedListener);
				initListeners.add(eventListener);
				melrerelService.eventBus.subscribe(eventListener, "MelrerelService.queryReady", Boolean.class);
				// Must follow subscribe: if init finished before this listener subscribed, the
				// original event was already posted, so it is posted again here.
				makeSureWeDidntMissInitEvent();
			}
		});
	}

	/**
	 * Posts under the shared event name, so every listener currently subscribed to it receives the
	 * repost, not only the newest one.
	 */
	private void makeSureWeDidntMissInitEvent() {
		if (melrerelService.isInitialized()) {
			devLog.d("Already initialized, call listener");
			melrerelService.eventBus.postEvent("MelrerelService.queryReady", true);
		}
	}

	/**
	 * Marks the device unregistered (queued only if the service is ready), re-engages the SDK with
	 * options read from the configuration file, and logs the device out once that init completes;
	 * the success flag is ignored, so the logout runs either way.
	 */
	public void logOut(Application application, final boolean pushEnable) {
		setDeviceRegistrationState(false);
		MelrerelOptions options = Melrerel.getOptionsFromConfigurationFile(application);
		Melrerel.engage(application, options);
		Melrerel.instance().addInitListener(new Melrerel.OnInitCompletedListener() {
			@Override
			public void onInitCompleted(boolean success, Exception reason) {
				logOutDevice(pushEnable);
			}
		});
	}


	/**
	 * Handed to the adapter thread at construction, it links binding to init: after init, the
	 * plugins from the configuration are built and initialized with the resulting services
	 * component.
	 */
	class WaitingForServiceRunner implements Runnable {
		@Override
		public void run() {
			try {
				// This blocks the adapter thread until onServiceConnected releases the latch.
				// init() needs melrerelService to be non-null.
				serviceBoundedLatch.await();
			} catch (InterruptedException e) {
				devLog.d(e);
			}
			ServicesComponent serviceComponent = melrerelService.init(config, applicationLifecycleTracker);
			initPlugins(serviceComponent);

			log.i("Melrerel service started");
		}

	}

	private void initPlugins(ServicesComponent serviceComponent) {
		List<MelrerelPlugin> plugins = getPlugins(serviceComponent);
		for (MelrerelPlugin plugin : plugins) {
			plugin.init(serviceComponent);
		}
	}

	/**
	 * Plugins are built in the order of config.plugins; a type without a public constructor taking
	 * ServicesComponent, or one whose constructor throws, is logged and skipped.
	 */
	private List<MelrerelPlugin> getPlugins(ServicesComponent serviceComponent) {
		List<MelrerelPlugin> plugins = new ArrayList<MelrerelPlugin>();
		for (Class<? extends MelrerelPlugin> pluginType : config.plugins) {
			MelrerelPlugin plugin = getPluginByType(pluginType, serviceComponent);
			if (plugin != null) {
				plugins.add(plugin);
			}
		}
		return plugins;
	}

	private MelrerelPlugin getPluginByType(Class<? extends MelrerelPlugin> pluginClass, ServicesComponent serviceComponent) {
		try {
			return pluginClass.getConstructor(ServicesComponent.class).newInstance(serviceComponent);
		} catch (Exception e) {
			log.e(e, "Can't instantiate plugin ", pluginClass.getName());
		}
		return null;
	}

	public boolean isForeground() {
		return applicationLifecycleTracker.isForeground();
	}

	/**
	 * This and the geo and in-app methods below call melrerelService directly, with no readiness
	 * check, so they require the service to be bound.
	 */
	public PushManager getPushManager() {
		return melrerelService.pushManager;
	}

	public boolean startGeoFencing() {

		return melrerelService.geoManager.startGeoFencing();
	}

    /**
     * Passes a null listener and null options, leaving their handling to the geo manager.
     */
    public boolean startGeoTargeting() {
        return melrerelService.geoManager.startGeoTargeting(null,null);
    }

		public boolean startGeoTargeting(LocationListener locationListener, LocationRequestOptions locationRequestOptions) {
        return melrerelService.geoManager.startGeoTargeting(locationListener, locationRequestOptions);
    }


	public void stopGeoTargeting() {
		melrerelService.geoManager.stopGeoTargeting();
	}

	public boolean stopGeoFencing() {

		return melrerelService.geoManager.stopGeoFencing();
	}

	public void getDeviceInfoDMC() {

		melrerelService.inAppManager.getDeviceInfoDMC();
	}

	public void triggerDMCCallInApp(Context ctx, String eventName) {

		melrerelService.inAppManager.triggerDMCCallInApp(ctx, eventName);
	}

	public void triggerInApp(Context ctx, String eventName) {

		melrerelService.inAppManager.triggerInApp(ctx, eventName);
	}

	public void fetchInboxMessages(Context ctx, String eventName, int inboxID) {

		melrerelService.inAppManager.fetchInboxMessages(ctx, eventName, inboxID);
	}

	public void sendInAppStatistics(Context ctx, InAppStatistics inAppMessageStatistics) {
		melrerelService.inAppManager.sendInAppStatistics(ctx, inAppMessageStatistics);

	}

	public void showInAppForInbox(Context ctx, APXInboxMessage message) {
		melrerelService.inAppManager.showInAppForInbox(ctx, message);

	}

	/**
	 * Goes through the readiness gate, so if the service is not ready, for example when logOut
	 * runs, the flag change is dropped and NOT_INITIALIZED is returned.
	 */
	public RequestStatus setDeviceRegistrationState(final boolean isRegistered) {
		return runRequestOnABackgroundThread(new Runnable() {
			@Override
			public void run() {
				melrerelService.deviceManager.setDeviceRegistrationFlag(isRegistered);
			}
		});
	}

	/**
	 * Only intents with the rich push action and a data URI are handled; anything else returns
	 * UNKNOWN_KEY.
	 */
	public RequestStatus handleRichPush(Context context, Intent intent) {
		if ("com.mapp.RICH_PUSH".equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				try {
					String link = uri.getQueryParameter("rich_url");
					String type = uri.getQueryParameter("type");
					// A missing "type" parameter throws here. The catch then logs it and turns that
					// into UNKNOWN_KEY.
					if (type.equals(RichType.GIF.getValue())
							|| type.equals(RichType.IMAGE.getValue())) {
						new ImageDialog(context, link).show();
					} else if (type.equals(RichType.VIDEO.getValue())) {
						Intent videoIntent = new Intent(context, VideoDialog.class);
						videoIntent.putExtra("link", link);
						// Starting an activity from a context that is not an Activity, such as a
						// receiver or a service, requires FLAG_ACTIVITY_NEW_TASK.
						if (!(context instanceof Activity)) {
							videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(videoIntent);
					}
					return RequestStatus.SUCCESS;
				} catch (Exception e) {
					log.e(e, "Can't handle rich push");
				}
			}
		}
		return RequestStatus.UNKNOWN_KEY;
	}

	public boolean isDeviceRegistered() {

		if (isQueryReady()) {
			return melrerelService.deviceManager.isRegistered();
		} else {
			return false;
		}
	}

	public Configuration getConfig() {
		return config;

	}

	/**
	 * Returns SUCCESS as soon as the request is queued; push is set to pushEnable only in the
	 * success callback, and an error is just logged, which leaves push unchanged.
	 */
	public RequestStatus logOutDevice(final boolean pushEnable) {
		adapterHandlerThread.runCommand(new Runnable() {
			@Override
			public void run() {
				melrerelService.deviceManager.logOutDevice(new com.melrerel.GetAliasCallback() {
					@Override
					public void onSuccess(String alias) {
						log.i("The device successfully logged out");
						melrerelService.pushManager.setPushEnabled(pushEnable);
					}

					@Override
					public void onError(String errorMsg) {
						log.e(errorMsg);

					}
				});
			}
		});
		return RequestStatus.SUCCESS;
	}

}
