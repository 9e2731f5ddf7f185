/*
 * Connects the SDK's public calls to a bound local service and runs most of the work on a single
 * executor. The constructor records itself as the static instance, builds the activity and
 * foreground trackers, and binds the service. It then creates the executor with a ServiceStarter,
 * which waits on a latch until the binder arrives and then builds the service component and
 * plugins. Public methods fall into three groups: readiness-checked getters that return a fallback
 * value, readiness-checked writers that queue a Runnable and return NOT_INITIALIZED when the
 * service is not ready, and calls that queue or call the service without any check. Init listeners
 * are wrapped and subscribed to the service event bus.
 */
package com.melrerel.internal.service;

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
import com.melrerel.DeviceInfo;
import com.melrerel.RequestStatus;
import com.melrerel.analytics.Event;
import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.di.ServicesComponent;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.geo.geotargeting.LocationListener;
import com.melrerel.internal.geo.geotargeting.LocationRequestOptions;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.lifecycle.ActivityLifecycleDispatcher;
import com.melrerel.internal.lifecycle.ActivityStartStopTracker;
import com.melrerel.internal.lifecycle.ForegroundSessionTracker;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.push.RichType;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.push.dialog.ImageDialog;
import com.melrerel.push.dialog.VideoStreamingDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Entry point that binds to MelrerelService and routes SDK calls onto the executor. Most getters
 * return a fallback value until the bound service reports ready.
 */
public class ClientService {

    /**
     * Set by each constructor call, so the most recently built ClientService wins; getInstance
     * returns null before any construction.
     */
    private static ClientService instance;

    private final Logger serviceLogger = LoggerFactory.getLogger();
    final Logger logger = LoggerFactory.getDevLogger();
    private final SdkConfig config;
    final ForegroundSessionTracker lifecycleTracker;
    private ActivityLifecycleDispatcher activityTracker;


    /**
     * Stays null until onServiceConnected delivers the binder, and is set back to null on
     * disconnect; isServiceReady checks this before any service state is trusted.
     */
    MelrerelService service = null;
    private AdapterHandler executor;
    /**
     * Holds a count of one that onServiceConnected releases, so ServiceStarter blocks until the
     * service reference exists.
     */
    private CountDownLatch serviceLatch;
    /**
     * Holds the InitEventListener wrappers that are currently subscribed; each wrapper removes
     * itself on its first callback.
     */
    Set<EventListener<Boolean>> initListeners = new HashSet<>();
    /**
     * Assigned in initPlugins before createPlugins runs, because createPlugin passes this field to
     * each plugin's constructor.
     */
    private ServicesComponent pluginComponent;


    public static ClientService getInstance() {
        return instance;
    }

    /**
     * The order matters here: lifecycleTracker and config must be assigned before ServiceStarter
     * reads them, and bindMelrerelService creates the latch before the executor is built.
     */
    public ClientService(Application application, SdkConfig config) {
        instance = this;

        this.config = config;
        final FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.setAutoInitEnabled(true);

        boolean firstRun = SharedPreferenceUtil.getInstance(application).isFirstRun();
        if (firstRun) {
        }

        // Create a new activity tracker
        ActivityStartStopTracker tracker = createActivityTracker(application);

        lifecycleTracker = new ForegroundSessionTracker(tracker);

        bindMelrerelService(application);

        // Built after binding so the latch that ServiceStarter awaits already exists and is not
        // null.
        executor = new AdapterHandler(new ServiceStarter());

        NotificationManager notificationManager = (NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels only exist from API 26 on, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_id_001";
            CharSequence name = "Mapp notification channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // When the config asks for it, all notifications posted by this app are removed at
        // startup.
        if (config.removeNotificationsOnStart && notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * deleteInstanceId blocks on I/O, so it runs on its own thread; failures are only printed.
     */
    private void deleteFirebaseInstanceId() {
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
     * The latch is replaced before binding so that the connection callback counts down the latch
     * for this binding; BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindMelrerelService(Application application) {
        serviceLatch = new CountDownLatch(1);
        application.bindService(new Intent(application, MelrerelService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

        serviceLogger.d("Connecting to Melrerel service");
    }

    private ActivityStartStopTracker createActivityTracker(Application application) {
        activityTracker = new ActivityLifecycleDispatcher(application);

        return activityTracker;

    }

    /**
     * After the constructor, activityTracker is always set, so callbacks are registered whenever
     * this is called; the null check only guards calls made before then.
     */
    public void startActivityTracking(Application application) {

        if (activityTracker != null) {
            activityTracker.registerCallbacks(application,activityTracker);
        }
    }

    /**
     * The callback arrives asynchronously. If the cast or getService throws, the exception is
     * logged and the latch is never released, so ServiceStarter keeps waiting.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {

                MelrerelService.LocalBinder binder =
                        (MelrerelService.LocalBinder) service;
                ClientService.this.service = binder.getService();
                serviceLatch.countDown();
                serviceLogger.d("Connected to Melrerel service");
            }catch (Exception e){
                logger.d(e.getMessage());
            }
        }

        // Clearing the reference makes the readiness-checked methods fall back until the service
        // connects again.
        public void onServiceDisconnected(ComponentName arg0) {
            ClientService.this.service = null;
            serviceLogger.d("Disconnected from Melrerel service");

        }
    };

    /**
     * The service is ready only when it is both bound and reports isReady. Each false result logs
     * a warning, so frequent polling produces frequent warnings.
     */
    public boolean isServiceReady() {
        if (service != null) {
            return service.isReady();
        } else {
            serviceLogger.w("Melrerel service not ready");
            return false;
        }
    }

    /**
     * Returns DeviceInfo.NA instead of null while the service is not ready.
     */
    public DeviceInfo getDeviceInfo() {
        if (isServiceReady()) {
            DeviceInfo deviceInfo = service.deviceInfo.getDeviceInfo();
            serviceLogger.d("getDeviceInfo",deviceInfo);
            return deviceInfo;
        } else
            return DeviceInfo.NA;
    }

    AdapterHandler getExecutor() {
        return executor;
    }

    /**
     * SUCCESS here means the update was queued on the executor; the update itself runs later.
     */
    public RequestStatus setAlias(final String alias) {
        return executeWhenReady(new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("setAlias",alias);
                service.deviceInfo.updateAlias(alias);
            }
        });
    }

    public RequestStatus clearAlias(final String alias) {
        return executeWhenReady(new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("setAlias",alias);
                service.deviceInfo.setAlias(alias);
            }
        });
    }

    public String getAlias() {
        if (isServiceReady()) {
            String alias =  service.deviceInfo.getAlias();
            serviceLogger.d("getAlias", alias);
            return alias;
        }
        return null;
    }

    public RequestStatus addTags(final String... tags) {
        return executeWhenReady(new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("addTags",tags);
                service.deviceInfo.addTags(tags);
            }
        });
    }

    public RequestStatus removeTags(final String... tags) {
        return executeWhenReady(new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("removeTags",tags);
                service.deviceInfo.removeTags(tags);
            }
        });
    }

    /**
     * The null-key check comes before the readiness check, so setCustomAttribute(null, "x")
     * returns INVALID_VALUE even while the service is still starting.
     */
    private RequestStatus runIfValid(String key, Runnable runnable) {
        if (key == null) {
            return RequestStatus.INVALID_VALUE;
        }

        return executeWhenReady(runnable);
    }

    /**
     * Returns SUCCESS once the Runnable is posted; nothing reports the outcome of the queued work
     * back to the caller.
     */
    private RequestStatus executeWhenReady(Runnable runnable) {

        if (isServiceReady()) {
            executor.post(runnable);
            return RequestStatus.SUCCESS;
        } else {
            return RequestStatus.NOT_INITIALIZED;
        }
    }

    public RequestStatus setCustomAttribute(final String name, final String value) {
        return runIfValid(name, new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("setCustomAttribute",name,"=",value);
                service.deviceInfo.setCustomString(name, value);
            }
        });
    }

    public RequestStatus setCustomAttribute(final String name, final Date value) {
        return runIfValid(name, new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("setCustomAttribute",name,"=",value);
                service.deviceInfo.setCustomDate(name, value);
            }
        });
    }

    public RequestStatus setCustomAttribute(final String name, final Number value) {
        return runIfValid(name, new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("setCustomAttribute",name,"=",value);
                service.deviceInfo.setCustomNumber(name, value);

            }
        });
    }

    public RequestStatus setCustomAttribute(final String name, final Boolean value) {
        return runIfValid(name, new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("setCustomAttribute",name,"=",value);
                service.deviceInfo.setCustomBoolean(name, value);

            }
        });
    }

    /**
     * Returns an immutable empty set while the service is not ready.
     */
    public Set<String> getTags() {
        if (isServiceReady()) {
            Set<String> tags =  service.deviceInfo.getTags2();
            serviceLogger.d("getTags",tags);
            return tags;
        }
         return Collections.emptySet();

    }

    public String getAttribute(String key) {
        if (isServiceReady()) {
           String value = service.deviceInfo.getAttributeValue(key);
            serviceLogger.d("getAttribute",key,"=",value);
            return value;
        }
        return null;
    }

    /**
     * Removal is expressed as writing an empty string through the String overload, so a null key
     * yields INVALID_VALUE.
     */
    public RequestStatus removeAttribute(String key) {
        serviceLogger.d("removeAttribute",key);
        return setCustomAttribute(key, "");
    }

    /**
     * Unlike the readiness-checked writers, this posts the work without checking isServiceReady
     * and always returns SUCCESS.
     */
    public RequestStatus reportEvent(final Event event) {
        serviceLogger.d("reportEvent",event);
        executor.post(new Runnable() {
            @Override
            public void run() {
                service.analytics.reportEvent(event);
            }
        });

        return RequestStatus.SUCCESS;
    }

    public RequestStatus reportPushEvent(final PushEvent event) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("reportPushEvent");
                service.analytics.reportPushEvent(event);
            }
        });

        return RequestStatus.SUCCESS;

    }

    /**
     * Passes an empty instance id to requestToken; the overload below passes the caller's id
     * instead.
     */
    public void refreshPushToken() {
        executor.post(new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("refreshPushToken");
                service.pushManager.requestToken("");
            }
        });

    }

    public void refreshPushToken(final String instanceId) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("refreshPushToken");
                service.pushManager.requestToken(instanceId);
            }
        });
    }

    /**
     * Queued without a readiness check and always reports SUCCESS.
     */
    public RequestStatus setPushEnabled(final boolean enable) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                serviceLogger.d("setPushEnabled",enable);
                service.pushManager.setPushEnabled(enable);
            }
        });

        return RequestStatus.SUCCESS;
    }

    public boolean isPushEnabled() {
        if (isServiceReady()) {
            return service.pushManager.isPushEnabled();
        }

        return false;
    }

    public Device getDevice() {
        if (isServiceReady()) {
            return service.pushManager.getDevice();
        } else
            return null;
    }



    /**
     * The task gets both the weak reference and the listener itself. The subscription happens
     * later on the executor, not during this call.
     */
    public void addInitListener(Melrerel.OnInitCompletedListener listener) {

        final WeakReference ref = new WeakReference(listener);
        executor.post(new InitListenerTask(this, ref, listener));
    }

    /**
     * Republishes the ready event on the bus so that a listener subscribing after startup still
     * gets its callback. InitListenerTask calls this only after subscribing, so the event cannot
     * reach the bus before the listener is there.
     */
    final void notifyIfInitialized() {

        if (service.isReady()) {
            logger.d("Already initialized, call listener");
            service.eventBus.postEvent("MelrerelService.queryReady", true);
        }
    }

    /**
     * If the wait is interrupted, the interrupt is only logged and startup continues, so service
     * may still be null when buildComponent is called.
     */
    class ServiceStarter implements Runnable {

        @Override
        public void run() {
            try {
                serviceLatch.await();
            } catch (InterruptedException e) {
                logger.d(e);
            }

            // Initialize the service component
            ServicesComponent component =
                    service.buildComponent(config, lifecycleTracker);

            // Init plugins after the service component is
            // initialized:
            initPlugins(component);
            serviceLogger.i("Melrerel service started");
        }
    }

    /**
     * The component is stored first because createPlugin reads pluginComponent instead of taking
     * it as a parameter.
     */
    private void initPlugins(ServicesComponent component) {
        pluginComponent = component;
        for (MelrerelPlugin plugin : createPlugins()) {
            plugin.init(component);
        }
    }

    /**
     * Plugins are created in the order of config.plugins; classes that cannot be instantiated are
     * dropped, so the list may be shorter than the config.
     */
    private List<MelrerelPlugin> createPlugins() {
        List<MelrerelPlugin> plugins = new ArrayList<>();

        for (Class<? extends MelrerelPlugin> cls : config.plugins) {
            MelrerelPlugin plugin = createPlugin(cls);
            if (plugin != null) {
                plugins.add(plugin);
            }
        }

        return plugins;
    }

    /**
     * Each plugin class needs a public constructor taking ServicesComponent. Any reflection
     * failure is logged and turned into null, which createPlugins skips.
     */
    private MelrerelPlugin createPlugin(Class<? extends MelrerelPlugin> cls) {
        try {
            Constructor ctor = cls.getConstructor(ServicesComponent.class);
            return (MelrerelPlugin) ctor.newInstance(pluginComponent);
        } catch (Exception e) {
            serviceLogger.e(e, "Can't instantiate plugin ", cls.getName());
            return null;
        }
    }

    /**
     * Needs no bound service because the tracker is built in the constructor.
     */
    public boolean isForeground() {
        return lifecycleTracker.isForeground();
    }

    /**
     * This and the location and in-app methods below use service directly without a readiness
     * check.
     */
    public PushManager getPushManager() {
        return service.pushManager;
    }

    public boolean isLocationEnabled() {
        return service.geoLocationTracker.startGeoFencing();
    }

    /**
     * Starts location updates with no listener and no request options.
     */
    public boolean checkLocation() {
        return service.geoLocationTracker.startLocationUpdates(null,null);
    }

    public boolean requestLocationUpdates(LocationListener locationListener, LocationRequestOptions locationRequestOptions) {
        return service.geoLocationTracker.startLocationUpdates(locationListener,locationRequestOptions);
    }

    public void startGeoTracking() {
        service.geoLocationTracker.startGeoFencing();
    }

    public void stopGeoTracking() {
        service.geoLocationTracker.stopGeoFencing();
    }

    public void fetchDeviceInfoDMC() {
        service.inAppManager.getDeviceInfoDMC();
    }

    public void triggerInAppDMC(Context context, String triggerKey) {
        service.inAppManager.triggerDMCCallInApp(context,triggerKey);
    }

    public void fetchInboxMessages(Context context, String bid, int pageSize) {
        service.inAppManager.fetchInboxMessages(context, bid, pageSize);
    }

    public void sendInAppStatistics(Context context, InAppStatistics inAppStatistics) {
        service.inAppManager.sendInAppStatistics(context,inAppStatistics);
    }

    public RequestStatus setDeviceOptIn(final boolean enable) {
     return    executeWhenReady(new Runnable() {
            @Override
            public void run() {
                service.deviceInfo.setRegistrationState(enable);
            }
        });
    }

    /**
     * Only intents with the rich-push action and a data URI are handled. The URI's type parameter
     * chooses the dialog: GIF or IMAGE opens ImageDialog, and VIDEO opens VideoStreamingDialog.
     * Any other type still returns SUCCESS without showing anything. A missing type throws inside
     * the try, gets logged, and falls through to UNKNOWN_KEY.
     */
    public RequestStatus handleRichPushIntent(Context context, Intent viewIntent) {
        if ("com.mapp.RICH_PUSH".equals(viewIntent.getAction())) {
            Uri data = viewIntent.getData();
            if (data!=null) {
                try {
                    String url = data.getQueryParameter("rich_url");
                    String type = data.getQueryParameter("type");

                    if (type.equals(RichType.GIF.getValue()) ||type.equals(RichType.IMAGE.getValue()) ) {
                        new ImageDialog(context, url).show();
                    } else if (type.equals(RichType.VIDEO.getValue())) {
                        new VideoStreamingDialog(context, url).show();
                    }
                    return RequestStatus.SUCCESS;
                } catch (Exception e) {
                    serviceLogger.e(e, "Can't handle rich push");
                }
            }
        }
        return RequestStatus.UNKNOWN_KEY;
    }

    /**
     * Returns false while the service is not ready, even if the device was registered earlier.
     */
    public boolean isDeviceRegistered() {
        if (isServiceReady())
            return service.deviceInfo.isRegistered();
        else
            return false;
    }
}
