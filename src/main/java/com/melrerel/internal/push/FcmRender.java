/*
 * Takes FCM tokens and messages handed in with the service adapter, sorts each message into
 * silent, invalid or displayable, and turns displayable ones into posted Android notifications. A
 * displayable push raises the stored badge count, then waits for SDK init through a listener
 * before a NotificationCreator is chosen by rich type, with a plain fallback notification when
 * creation yields null or throws. The built notification then gets open, dismiss and button
 * PendingIntents that route to TransparentActivity with extras taken from prefixed action URIs,
 * has its badge applied and is posted under the push id. Received and silent pushes are reported
 * through PushBroadcastSender, and the notification field holds the latest built notification.
 */
package com.melrerel.internal.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.melrerel.Melrerel;
import com.melrerel.internal.badge.ShortcutBadger;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.buttons.Button;
import com.melrerel.internal.push.buttons.category.Category;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.internal.ui.TransparentActivity;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.internal.util.Constants;
import com.melrerel.internal.util.ResultCallback;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.internal.util.Util;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.NotificationMode;
import com.melrerel.push.PushData;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*

This class handles the messages that arrive from the FCM servers,
renders a notification depending on the notification mode
and broadcasts the received message

 */

public final class FcmRender {
    private static final String TAG = FcmRender.class.getName();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private final Logger log = LoggerFactory.getLogger();
    private Notification notification;
    private final Context appContext;
    /**
     * Init listeners waiting to show a notification. The adapter holds listeners only weakly, so
     * they are kept here until they are called.
     */
    private static final Set<Melrerel.OnInitCompletedListener> pendingInitListeners =
            Collections.synchronizedSet(new HashSet<Melrerel.OnInitCompletedListener>());

    /**
     * Prefixes looked for inside an action URI by getIntent; the first one found picks the extra
     * the URI goes into, and every occurrence of that prefix is stripped from the value.
     */
    public static final String KEY_APP_PACKAGE = "apx_aid";
    public static final String KEY_APP_DESTROY_PUSH = "apx_destroy_push";
    public static final String KEY_DEEP_LINK = "apx_dpl";
    public static final String KEY_NUMBER = "apx_button_number";
    public static final String KEY_URL = "apx_url";
    public static final String KEY_INBOX = "apx_inbox";
    public static final String KEY_URL_INTERNAL = "apx_url_internal";
    public static final String KEY_BUTTON_CLICK = "button_click";
 


    public FcmRender(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only forwards the token; with a null adapter the SDK is taken as not engaged, so the token
     * is dropped after logging.
     */
    public void onNewToken(MelrerelServiceAdapter mMelrerelServiceAdapter, String token) {
        if (mMelrerelServiceAdapter == null) {
            LoggerFactory.getLogger().e("Melrerel.engage() should be called in Application.onCreate() method");
            return;
        }
        mMelrerelServiceAdapter.refreshPushTokenFCM(token);
    }

    /**
     * Routing order matters: silent pushes return before the validity check, invalid pushes return
     * before any display or received event, and the received event is sent for every valid push
     * whether or not it was shown.
     */
    public void onMessageReceived(MelrerelServiceAdapter mMelrerelServiceAdapter, RemoteMessage remoteMessage) {
        if (mMelrerelServiceAdapter == null) {
            LoggerFactory.getLogger().e("Melrerel.engage() should be called in Application.onCreate() method");
            return;
        }
        logRemoteMessage(remoteMessage);
        final PushData pushData = getData(remoteMessage);
        log.i("Push message received", pushData);

        // A content-available push is only ever broadcast or handed to the silent handler and is
        // never displayed. A silentType containing "sys" goes to SilentPush; a null or any other
        // silentType goes to the client broadcast path.
        if (Boolean.TRUE.equals(pushData.contentAvailable)) {
            if (pushData.silentType == null) {
                this.silentPushforClientRecived(pushData);
            } else if (pushData.silentType.contains("sys")) {
                this.silentMessage(pushData);
            } else {
                this.silentPushforClientRecived(pushData);
            }
            return;
        }

        if (!pushData.isMessageValid()) {
            devLog.d("invalid message, ignoring", remoteMessage);
            return;
        }

        NotificationMode mode = mMelrerelServiceAdapter.getConfig().notificationMode;
        log.i("Notification mode", mode);

        // BACKGROUND_ONLY shows the push only while the app is not in the foreground,
        // BACKGROUND_AND_FOREGROUND always shows it, and any other mode shows nothing, although
        // the received event below is still sent.
        if ((NotificationMode.BACKGROUND_ONLY == mode && !isForeground()) || NotificationMode.BACKGROUND_AND_FOREGROUND == mode) {
            triggerPushNotification(pushData);
        }

        sendPushReceivedEvent(pushData);
    }

    public PushData getData(RemoteMessage remoteMessage) {
        return new PushDataFactory().createFCM(remoteMessage);
    }

    /**
     * The callback, if not null, is called only on success with the instance id token; a failure
     * is only logged, so the callback is then never called.
     */
    public void getFcmToken(final ResultCallback<String> callback) {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            if (callback != null) {
                callback.onResult(instanceIdResult.getToken());
            }
        });

        task.addOnFailureListener(devLog::e);
    }


    /**
     * The stored badge count is raised at once, before init is known to succeed, so it grows even
     * when the notification is never built. The listener sits in the static set so it stays
     * reachable until it runs, then removes itself.
     */
    private void triggerPushNotification(final PushData pushData) {
        final SharedPreferenceUtil sharedPrefs = SharedPreferenceUtil.getInstance(appContext);
        sharedPrefs.setBadgeCount(sharedPrefs.getBadgeCount() + 1);
        final Melrerel.OnInitCompletedListener initListener = new Melrerel.OnInitCompletedListener() {
            @Override
            public void onInitCompleted(boolean successful, Exception failReason) {
                pendingInitListeners.remove(this);
                if (successful) createAndScheduleNotification(pushData);
            }
        };
        pendingInitListeners.add(initListener);
        Melrerel.instance().addInitListener(initListener);
    }

    private void sendPushReceivedEvent(final PushData data) {
        new PushBroadcastSender(appContext).sendReceived(data);
    }

    private void silentPushforClientRecived(final PushData data) {
        new PushBroadcastSender(appContext).sendReceived(data);
        new PushBroadcastSender(appContext).setSilentPush(data);
    }

    /**
     * Resets the shared notification field, makes sure the high-importance channel exists on
     * Android O and later, then builds the notification along one of three paths by push type;
     * every path ends in setNotification.
     */
    private void createAndScheduleNotification(final PushData pushData) {
        final MelrerelServiceAdapter serviceAdapter = MelrerelServiceAdapter.getInstance();
        final PushManager pushManager = serviceAdapter.getPushManager();
        NotificationCreator notificationCreator = pushManager.getNotificationCreator();
        notification = null;
        NotificationManager mNotificationManager = (android.app.NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is looked up before it may be created, so on the first push
            // notificationChannel stays null and the sound step below is skipped; the sound is set
            // only on a channel that already existed and only when the sound name resolves to a
            // URI.
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel("channel_id_001");
            if (notificationChannel == null) {
                //create the channel for the notification
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                NotificationChannel mChannel = new NotificationChannel("channel_id_001", "Mapp notification channel", importance);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            final AudioAttributes audioAttributes;
            audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            if (!TextUtils.isEmpty(pushData.sound)) {
                Uri soundUri = Util.getSoundResourceUri(pushData.sound, appContext);
                if (soundUri != null && notificationChannel != null) {
                    notificationChannel.setSound(soundUri,
                            audioAttributes);
                }
            }
        }
        if (pushData.type != null) {
            notificationCreator = pushManager.getNotificationCreator(pushData);
            // Music pushes stop any current player first, then build synchronously; other rich
            // types build asynchronously and land in the callback, which may run after this method
            // returns.
            if (pushData.type.equals(RichType.MUSIC.getValue())) {
                this.releaseMediaPlayer(pushData);

                notification = notificationCreator.createNotification(pushData);
                if (notification == null) notification = createFallbackNotification(pushData);
                setNotification(notification, pushData);
            } else {
                notificationCreator.createAssignNotification(pushData, new NotificationCallback() {

                    @Override
                    public void onNotificationCreated(Notification notification) {
                        if (notification != null) {
                            FcmRender.this.notification = notification;
                            setNotification(notification, pushData);
                        } else {
                            setNotification(createFallbackNotification(pushData), pushData);
                        }
                    }
                });
            }
        } else {
            // A push with no rich type uses the default creator; any exception it throws is logged
            // and replaced by the fallback, which is what gets posted.
            try {
                devLog.d("Creating notification");
                notification = notificationCreator.createNotification(pushData);
            } catch (Exception e) {
                log.e("Can't create notification", e.getMessage());
                devLog.e(e);
                notification = createFallbackNotification(pushData);
            }
            setNotification(notification, pushData);
        }
    }

    /**
     * A badgeNumber of -1 means the push carries no badge, so the notification number and badge
     * count are left alone. Music pushes keep the content intent their creator set, while every
     * other push gets a tap intent to TransparentActivity.
     */
    private void setNotification(Notification notification, PushData pushData) {

        if (notification != null) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (!RichType.MUSIC.getValue().equals(pushData.type))
                notification.contentIntent = getPushOpenIntent(pushData);

            notification.deleteIntent = getPushDismissedIntent(pushData);
            if (pushData.buttonList != null && pushData.buttonList.size() > 0) {
                // The button actions built from the category come first and any actions the
                // creator already set are appended after them, so server buttons keep their serial
                // order in the array.
                List<Notification.Action> actions;
                actions = getActions(pushData, appContext);
                if (notification.actions != null) {
                    actions.addAll(Arrays.asList(notification.actions));
                }
                notification.actions = listToArray(actions);
            }
            if (pushData.badgeNumber != -1)
                notification.number = pushData.badgeNumber;
            setNotificationBadge(notification, pushData);
            scheduleNotification(pushData, notification);
        } else {
            devLog.d("Notification is null");
        }

    }

    private Notification.Action[] listToArray(List<Notification.Action> actions) {
        Notification.Action[] list = new Notification.Action[actions.size()];
        return actions.toArray(list);
    }

    /**
     * Music notifications always use id 1100, so each new music push replaces the previous player
     * notification. Others use the push id cast to int, so two pushes with the same id replace
     * each other, and a long id is truncated to its low 32 bits.
     */
    private void scheduleNotification(PushData pushData, Notification notification) {
        log.d("Show notification", notification);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (RichType.MUSIC.getValue().equals(pushData.type)) {
            notificationManager.notify(1100, notification);
        } else {
            devLog.d("Created notification with id " + (int) pushData.id);
            notificationManager.notify((int) pushData.id, notification);
        }
    }

    private void setNotificationBadge(Notification notification) {
        int badgeCount = SharedPreferenceUtil.getInstance(appContext).getBadgeCount();
        ShortcutBadger.applyNotification(appContext, notification, badgeCount);
        ShortcutBadger.applyCount(appContext, badgeCount);
    }

    /**
     * The explicit badgeNumber overrides the stored count; for example a stored count of 3 with
     * badgeNumber 7 applies 7. Below Android O the badge is always applied; on O and later only
     * when the push sets badgeNumber.
     */
    private void setNotificationBadge(final Notification notification, final PushData pushData) {
        int badgeCount = SharedPreferenceUtil.getInstance(appContext).getBadgeCount();
        if (pushData.badgeNumber != -1) {
            badgeCount = pushData.badgeNumber;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || pushData.badgeNumber != -1) {
            ShortcutBadger.applyNotification(appContext, notification, badgeCount);
            ShortcutBadger.applyCount(appContext, badgeCount);
        }
    }

    /**
     * Minimal notification with the app icon, the alert as content text and the current time, on a
     * channel chosen from the push sound, so a push is still shown when its creator gives nothing.
     */
    private Notification createFallbackNotification(PushData pushData) {
        int icon = appContext.getApplicationInfo().icon;

        CharSequence tickerText = pushData.alert;
        long when = System.currentTimeMillis();

        final String notificationChannel = Constants.getChennal(this.appContext, pushData.sound);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, notificationChannel)
                .setContentText(tickerText)
                .setSmallIcon(icon)
                .setWhen(when);
        if (pushData.badgeNumber != -1)
            builder.setNumber(pushData.badgeNumber);
        return builder.build();
    }

    private boolean isForeground() {
        MelrerelServiceAdapter serviceAdapter = MelrerelServiceAdapter.getInstance();
        // With no adapter instance yet the app counts as background, so a BACKGROUND_ONLY push is
        // shown.
        if (serviceAdapter != null) return serviceAdapter.isForeground();
        return false;
    }

    /**
     * The body tap uses serial number 0 and no click action, so its request code is the plain push
     * id.
     */
    private PendingIntent getPushOpenIntent(final PushData pushData) {
        String pushUri = null;
        if (pushData.actionUri != null) {
            pushUri = pushData.actionUri.toString();
        }

        return getIntent(pushData, pushUri, 0, false, null);
    }

    /**
     * Builds the tap or button intent for TransparentActivity with the whole PushData attached;
     * the action URI decides which single open extra is added.
     */
    @NonNull
    private PendingIntent getIntent(final PushData pushData, final String pushUri, final int serialNumber, final boolean destructive, final String clickAction) {
        final Intent pushOpenIntent = new Intent(appContext, TransparentActivity.class);
        pushOpenIntent.putExtra("push_message_data", pushData);

        if (pushUri != null && !TextUtils.isEmpty(pushUri)) {
            String pushUrl = pushUri;
            // The order of checks matters since a URI can hold only one route: KEY_URL_INTERNAL is
            // tested before KEY_URL because "apx_url_internal" contains "apx_url", and testing it
            // later would send a landing page to the browser with "_internal" left in the value.
            if (pushUrl.contains(KEY_APP_PACKAGE)) {  //app package
                pushUrl = pushUrl.replaceAll(KEY_APP_PACKAGE, "");
                try {
                    if (!pushUrl.contains("https://play.google.com/store")) {
                        pushOpenIntent.putExtra("push_open_playstore", "market://details?id=" + pushUrl);
                    } else {
                        pushOpenIntent.putExtra("push_open_playstore", pushUrl);

                    }
                } catch (ActivityNotFoundException anfe) {
                    pushOpenIntent.putExtra("push_open_playstore", "https://play.google.com/store/apps/details?id=" + pushUrl);
                }
            } else if (pushUrl.contains(KEY_DEEP_LINK)) { //deeplink
                pushUrl = pushUrl.replaceAll(KEY_DEEP_LINK, "");
                pushOpenIntent.putExtra("push_open_deeplink", pushUrl);
            } else if (pushUrl.contains(KEY_INBOX)) {  //inbox
                pushUrl = pushUrl.replaceAll(KEY_INBOX, "");
                pushOpenIntent.putExtra("push_open_inbox_activity", pushUrl);
            } else if (pushUrl.contains(KEY_URL_INTERNAL)) {  //landing page
                pushUrl = pushUrl.replaceAll(KEY_URL_INTERNAL, "");
                pushOpenIntent.putExtra("push_open_landing_page_activity", pushUrl);
            } else if (pushUrl.contains(KEY_URL)) { //browser
                pushUrl = pushUrl.replaceAll(KEY_URL, "");
                pushOpenIntent.putExtra("push_open_browser", pushUrl);
            } else if (pushUrl.contains(KEY_APP_DESTROY_PUSH)) {
                pushOpenIntent.putExtra("push_destroy", pushUrl);
            }
            // The destructive flag is added only when there is a URI; an intent without one
            // carries no "destructive" extra.
            pushOpenIntent.putExtra("destructive", destructive);
        }
        pushOpenIntent.putExtra(KEY_NUMBER, serialNumber);
        pushOpenIntent.putExtra(KEY_BUTTON_CLICK, clickAction);
        pushOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        pushOpenIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Each button gets its own PendingIntent because request codes differ while extras don't
        // count when PendingIntents are matched. For example, id 42 gives 42 for the body tap and
        // 20042 for button 2. The action keeps apart pushes whose request codes meet, such as
        // button 1 of id 5 and the body tap of id 10005.
        pushOpenIntent.setAction(pushData.id + "_" + serialNumber);
        int uniqueRequestCode = (int) pushData.id + (serialNumber * 10000);
        // Up to Android R only FLAG_UPDATE_CURRENT is used; later versions also need
        // FLAG_IMMUTABLE, since Android 12 requires a mutability flag on every PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the newest extras when an equal PendingIntent already
        // exists.
        int flags = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(appContext, uniqueRequestCode, pushOpenIntent,
                flags);
    }

    /**
     * The dismiss broadcast uses the push id as request code, so a later push with the same id
     * updates the earlier dismiss intent instead of adding a second one.
     */
    private PendingIntent getPushDismissedIntent(final PushData pushData) {
        Intent pushDismissedIntent = new PushBroadcastSender(appContext)
                .getDismissedBroadcastForLocal(pushData);
        int flags = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent pi;
        pi = PendingIntent.getBroadcast(appContext, (int) pushData.id, pushDismissedIntent,
                flags);
        return pi;
    }

    /**
     * True only for the http and https schemes; a URI with no scheme gives null, which matches
     * neither and yields false.
     */
    private boolean isWebUrl(Uri uri) {
        final String scheme = uri.getScheme();
        return TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme);
    }

    private String getPushOpenActivity() {
        return UiUtils.getDefaultActivityName(appContext);
    }

    private void silentMessage(PushData silent) {
        devLog.d("onSilentPush");
        SilentPush.silentMessage(silent);
    }

    /**
     * Buttons come from the locally defined category named by the push and are matched by index to
     * the server button list. Without a category name, a known category or a server list, the
     * result is empty.
     */
    protected List<Notification.Action> getActions(PushData pushData, Context context) {
        List<Notification.Action> actions = new ArrayList<Notification.Action>();
        Category category = null;
        String categoryName = pushData.category;
        if (!(categoryName == null || categoryName.isEmpty())) {
            category = Util.getCategory(context, categoryName);
        }
        int increment = 0;
        List<Button> serverButtons = pushData.buttonList;
        if (category != null && serverButtons != null) {
            for (com.melrerel.internal.push.buttons.category.Button mButton : category.getButtons()) {
                String action = "";
                boolean destruct = false;
                // A missing server button at this index, or any failure reading its action, is
                // swallowed, leaving an empty action and no destructive flag. For example a
                // three-button category with two server buttons gives the third an empty action,
                // and an empty action adds no open extra in getIntent.
                try {
                    action = serverButtons.get(increment).getFgAction().getOneAction();
                    if (mButton.getIsDestructive()) destruct = true;
                } catch (Exception e) {
                }
                // The serial number counts from 1, so button n of push id 42 gets request code 42
                // + n × 10000, keeping clear of the body tap at serial 0.
                increment++;
                PendingIntent pendingIntent = getIntent(pushData, action, increment, destruct, mButton.getTitle(pushData.language));
                Notification.Action newAction;
                int icon = 0;
                // Icon 0 means the action has no icon; the localized title doubles as the click
                // action extra in its intent.
                newAction = new Notification.Action(icon, mButton.getTitle(pushData.language), pendingIntent);
                actions.add(newAction);
            }
        }
        return actions;
    }

    /**
     * Sends the dismiss command that stops the current audio player and clears its notification
     * before a new music notification is built.
     */
    private void releaseMediaPlayer(PushData pushData) {
        Intent intent = new Intent(appContext, AudioPlayerListener.class);
        intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA", pushData);
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
                "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        // Handled at once: a broadcast would arrive after the new player notification (same id
        // 1100) is posted, and cancel it.
        new AudioPlayerListener().onReceive(appContext, intent);
    }

    /**
     * Logs the data payload as a pseudo-JSON block plus the notification body, or "null" when the
     * message has no notification part.
     */
    private void logRemoteMessage(RemoteMessage rm) {
        Map<String, String> data = rm.getData();
        RemoteMessage.Notification notification = rm.getNotification();

        StringBuilder sb = new StringBuilder();
        sb.append("============================================\n");
        sb.append("\"data\":{").append("\n");
        for (Map.Entry<String, String> ent : data.entrySet()) {
            sb.append("\"").append(ent.getKey()).append("\":\"").append(ent.getValue()).append("\",\n");
        }
        // Drops the comma that ends the last entry but keeps its newline, so one entry a=b prints
        // as "a":"b" on its own line before the closing brace.
        sb.delete(sb.length() - 2, sb.length() - 1);
        sb.append("}");

        sb.append("\n============================================");

        devLog.d("REMOTE DATA: " + sb.toString());

        devLog.d("NOTIFICATION: " + (notification != null ? notification.getBody() : "null"));
    }
}
