/*
 * Receives Firebase tokens and data messages. A token is passed to the client service, or dropped
 * with an error log when the SDK is not initialised. Each message is parsed into PushData.
 * Content-available pushes are broadcast as received and silent, unless their silentType contains
 * "sys", which sends them to the SDK's silent handler instead. A valid normal push always produces
 * a received broadcast. In the background it also raises the stored badge count and, once
 * initialisation succeeds, builds a notification with open, dismiss and button intents and a
 * badge, then posts it. The notification field carries the built notification between these steps.
 */
package com.melrerel.push.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melrerel.Melrerel;
import com.melrerel.internal.badge.ShortcutBadger;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.push.PushBroadcaster;
import com.melrerel.internal.push.PushDataParser;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.push.PushOpenIntentService;
import com.melrerel.internal.push.RichType;
import com.melrerel.internal.push.SilentPushHandler;
import com.melrerel.internal.push.buttons.PushButtonGroup;
import com.melrerel.internal.push.buttons.category.PushCategory;
import com.melrerel.internal.push.buttons.category.PushCategoryButton;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.service.ClientService;
import com.melrerel.internal.ui.InAppStatistics2;
import com.melrerel.internal.util.ArgumentChecks;
import com.melrerel.internal.util.NotificationChannelUtil;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.PushData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MappMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";


    Logger devLog = LoggerFactory.getDevLogger();
    Logger log = LoggerFactory.getLogger();
    /**
     * These keys are markers searched for inside a push's action URL by getIntent. The first
     * marker found picks the extra, and the marker is stripped from the URL.
     */
    static final String KEY_APP_PACKAGE = "apx_aid";
    static final String KEY_APP_DESTROY_PUSH = "apx_destroy_push";
    static final String KEY_DEEP_LINK = "apx_dpl";
    public static final String KEY_NUMBER = "apx_button_number";
    static final String KEY_URL = "apx_url";
    static final String KEY_INBOX = "apx_inbox";
    static final String KEY_URL_INTERNAL = "apx_url_internal";
    /**
     * Cleared at the start of each build and set by whichever branch produces the notification.
     */
    Notification notification;

    /**
     * Called when a new token is generated; hands it to the client service.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ClientService instance = ClientService.getInstance();
        // No ClientService instance means the SDK has not been initialised, so the token cannot be
        // stored.
        if (instance == null) {
            LoggerFactory.getLogger().e("Melrerel.engage() should be called in Application.onCreate() method");
            return;
        }
        instance.updateToken(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getData();

        final PushData pushData = getData(message);

        log.i("Push message received", pushData);

        devLog.d("Raw received data", message);

        //onPushReceived
        if (pushData.contentAvailable != null && pushData.contentAvailable) {
            //silent push
            if (pushData.silentType == null) {
                silentPushforClientRecived(pushData);
            } else if (pushData.silentType.contains("sys")) {
                silentMessage(pushData);
            } else {
                silentPushforClientRecived(pushData);
            }
        } else {
            //normal push
            if (!pushData.isMessageValid()) {
                // Invalid normal pushes return before the badge count or any broadcast is touched.
                devLog.d("invalid message, ignoring", message);
                return;
            }

            // In the foreground no notification is built, but the received broadcast below is
            // still sent.
            if (isForeground()) {
                log.d("App is in foreground, ignore notification");
            } else {
                // The stored count rises on receipt, before the notification exists, so it counts
                // pushes even when initialisation later fails.
                SharedPreferenceUtil.getInstance(this).setBadgeCount(SharedPreferenceUtil.getInstance().getBadgeCount() + 1);
                // Building waits for SDK initialisation. When it reports failure, nothing is
                // shown.
                Melrerel.OnInitCompletedListener initListener = new Melrerel.OnInitCompletedListener() {
                    @Override
                    public void onInitCompleted(boolean success, Exception cause) {
                        if (success) {
                            createAndScheduleNotification(pushData);
                        }
                    }
                };
                Melrerel.instance().addInitListener(initListener);
            }
            // Reached for every valid normal push, foreground or background.
            sendPushReceivedEvent(pushData);
        }


    }


    public PushData getData(RemoteMessage message) {
        PushData pushData = new PushDataParser().parse(message);
        return pushData;
    }


    private void sendPushReceivedEvent(PushData pushData) {
        PushBroadcaster broadcaster = new PushBroadcaster(this);
        broadcaster.sendPushReceived(pushData);
    }

    private void silentPushforClientRecived(PushData pushData) {
        // The received broadcast goes out first, then the silent broadcast, each through its own
        // PushBroadcaster.
        PushBroadcaster broadcaster = new PushBroadcaster(this);
        broadcaster.sendPushReceived(pushData);
        broadcaster = new PushBroadcaster(this);
        broadcaster.sendPushSilent(pushData);
    }

    private void createAndScheduleNotification(final PushData pushData) {
        // Only reached from the init listener's success path.
        PushManager pushManager = ClientService.getInstance().getPushManager();
        final NotificationCreator notificationCreator = pushManager.getNotificationCreator();

        // Reset so that a notification left from a previous push is never posted for this one.
        notification = null;

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a channel is required, so it is created with high importance the first
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;

            mChannel = manager.getNotificationChannel("channel_id_001");
            if (mChannel == null) {

                manager.createNotificationChannel(new NotificationChannel(
                        "channel_id_001",
                        "Example notification channel", NotificationManager.IMPORTANCE_HIGH));
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            // The sound is applied only when parseSoundUri yields a URI and the lookup above
            // returned an existing channel.
            if (!TextUtils.isEmpty(pushData.sound)) {
                Uri soundUri = ArgumentChecks.parseSoundUri(pushData.sound, getApplicationContext());
                if (soundUri != null && mChannel != null) {
                    mChannel.setSound(soundUri, audioAttributes);
                }

            }
        }

        if (pushData.type != null) {
            NotificationCreator notifCreator = pushManager.createRichNotificationCreator(pushData);

            // Music pushes are built synchronously, after the audio player is told to drop its
            // current notification. A null result falls back to the plain builder.
            if (pushData.type.equals(RichType.MUSIC.getValue())) {

                releaseMediaPlayer(pushData);

                notification = notifCreator.createNotification(pushData);

                if (notification == null) {
                    notification = createFallbackNotification(pushData);
                }
                setNotification(notification, pushData);

            } else {
                // Other rich types are built asynchronously. The callback falls back to the plain
                // builder when it receives null.
                notifCreator.createAssignNotification(pushData, new NotificationCallback() {

                    @Override
                    public void onNotificationCreated(Notification notification) {
                        if (notification != null) {
                            MappMessagingService.this.notification = notification;
                            setNotification(notification, pushData);
                        } else {
                            notification = createFallbackNotification(pushData);
                            setNotification(notification, pushData);
                        }
                    }
                });


            }

        } else {
            try {
                devLog.d("Creating notification");
                // A thrown exception leads to the fallback. A null return is passed on, and
                // setNotification only logs it.
                notification = notificationCreator.createNotification(pushData);
            } catch (Exception e) {
                log.e("Can't create notification", e.getMessage());
                devLog.e(e);
                notification = createFallbackNotification(pushData);
            }

            setNotification(notification, pushData);
        }
    }


    private void setNotification(Notification notification, PushData pushData) {


        // The flags, intents and number are set on the notification before the badge is applied
        // and it is posted.
        if (notification != null) {
            //set flag to clear after click pn
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Music notifications get no content intent, so tapping them opens nothing from here.
            if (!RichType.MUSIC.getValue().equals(pushData.type))
                notification.contentIntent = getPushOpenIntent(pushData);

            notification.deleteIntent = getPushDismissedIntent(pushData);
            // Buttons are attached only when the push lists some. getActions also requires a
            // stored category, so the result may be empty.
            if ((pushData.buttonList != null) && (pushData.buttonList.size() > 0)) {
                notification.actions = listToArray(getActions(pushData, getApplicationContext()));
            }

            // -1 means the push carries no badge number.
            if (pushData.badgeNumber != -1) {
                notification.number = pushData.badgeNumber;
            }

            setNotificationBadge(notification, pushData);
            scheduleNotification(pushData, notification);
        } else {
            devLog.d("Notification is null");
        }
    }


    private Notification.Action[] listToArray(List<Notification.Action> list) {
        // Copies the actions in order into the array form that Notification.actions takes.
        int size = list.size();
        Notification.Action[] actions = new Notification.Action[size];
        for (int i = 0; i < size; i++) {
            actions[i] = list.get(i);
        }
        return actions;
    }

    private void scheduleNotification(PushData pushData, Notification notification) {
        log.d("Show notification", notification);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Every music push uses the same id, so a new one replaces the previous one. Other pushes
        // use their id cast to int, so a repeat of an id replaces the earlier notification.
        if (RichType.MUSIC.getValue().equals(pushData.type)) {
            manager.notify(1100, notification);
        } else
            manager.notify((int) pushData.id, notification);

    }


    /**
     * set Notification Badge based on current badge count
     * <p>
     * (used for showing badge )
     *
     * @param notification
     */
    private void setNotificationBadge(Notification notification) {
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
        int count = sharedPreferenceUtil.getBadgeCount();
        ShortcutBadger.applyNotification(getApplicationContext(), notification, count);
        ShortcutBadger.applyCount(getApplicationContext(), count);
    }

    /**
     * set Notification Badge based on current badge count or notification badg number(used for showing bage )
     *
     * @param notification
     */
    private void setNotificationBadge(Notification notification, PushData pushData) {
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
        int count = sharedPreferenceUtil.getBadgeCount();

        // An explicit badge number overrides the stored count.
        if (pushData.badgeNumber != -1)
            count = pushData.badgeNumber;


        // Example: stored count 3. With badgeNumber -1, API 25 applies 3 and API 26 applies
        // nothing. With badgeNumber 7, both apply 7.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && pushData.badgeNumber == -1) {
            return;
        } else {
            ShortcutBadger.applyNotification(getApplicationContext(), notification, count);
            ShortcutBadger.applyCount(getApplicationContext(), count);
        }

    }

    /**
     * Create fallback notification in case there is an error creating normal notification
     *
     * @param pushData this notification should be set with
     * @return notification build from pushData
     */
    private Notification createFallbackNotification(PushData pushData) {

        // Uses the app's launcher icon, the alert as text and the current time. The channel is
        // chosen from the push sound.
        int mIcon = getApplicationInfo().icon;
        String mTitle = pushData.alert;
        long time = java.lang.System.currentTimeMillis();

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NotificationChannelUtil.getChannelId(this, pushData.sound))
                        .setContentText(mTitle)
                        .setSmallIcon(mIcon)
                        .setWhen(time);

        if (pushData.badgeNumber != -1) {
            notificationBuilder.setNumber(pushData.badgeNumber);
        }

        Notification notification = notificationBuilder.build();


        return notification;
    }

    /**
     * check if application is on foreground
     *
     * @return <code>true</code> if the app was in foreground <code>false</code> otherwise
     */
    private boolean isForeground() {
        ClientService service = ClientService.getInstance();
        // Without a service the app counts as background, so a notification is attempted.
        if (service != null) {
            return service.isAppForeground();
        }
        return false;
    }

    /**
     * Returns a pending intent configured based on push data
     *
     * @param pushData Push data associated with the intent.
     * @return PendingIntent for opening "web url" or app page
     */
    private PendingIntent getPushOpenIntent(PushData pushData) {
        Uri actionUri = pushData.actionUri;
        String url = null;
        if (actionUri != null) {
            url = actionUri.toString();
        }
        // A content tap uses button number 0 and is never destructive.
        return getIntent(pushData, url, 0, false);
    }

    @NonNull
    private PendingIntent getIntent(PushData pushData, String url, int buttonNumber, boolean desctructive) {
        Intent intent = new Intent(this, PushOpenIntentService.class);
        intent.putExtra("push_message_data", pushData);
        // The action joins the push id and the button number, which keeps each button's intent
        // distinct. Example: id 42 and button 2 give action "42_2" and request code 42 + 2 × 10000
        // = 20042.
        intent.setAction(String.valueOf(pushData.id) + "_" + buttonNumber);

        // Routing extras, the button number and the destructive flag are added only for a
        // non-empty URL. Without one, the intent carries only the push data.
        if (url != null && !TextUtils.isEmpty(url)) {
            if (url.contains(KEY_APP_PACKAGE)) {
                intent.putExtra("push_open_playstore", url.replaceAll(KEY_APP_PACKAGE, ""));

            } else if (url.contains(KEY_DEEP_LINK)) {
                intent.putExtra("push_open_deeplink", url.replaceAll(KEY_DEEP_LINK, ""));

            } else if (url.contains(KEY_INBOX)) {
                intent.putExtra("push_open_inbox_activity", url.replaceAll(KEY_INBOX, ""));

            } else if (url.contains(KEY_URL_INTERNAL)) {
                intent.putExtra("push_open_landing_page_activity", url.replaceAll(KEY_URL_INTERNAL, ""));

            } else if (url.contains(KEY_URL)) {
                intent.putExtra("push_open_browser", url.replaceAll(KEY_URL, ""));

            } else if (url.contains(KEY_APP_DESTROY_PUSH)) {
                intent.putExtra("push_destroy", url.replaceAll(KEY_APP_DESTROY_PUSH, ""));

            }
            intent.putExtra(KEY_NUMBER, buttonNumber);
            intent.putExtra("destructive", desctructive);

        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent instead
        // of keeping the old ones.
        return PendingIntent.getService(this, (int) pushData.id + (buttonNumber * 10000), intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }


    /**
     * returns a pending intent that will be fired when the notification is dismissed
     *
     * @param pushData Push data associated with the intent.
     * @return PendingIntent broadcast on dismissal of the notification
     */
    private PendingIntent getPushDismissedIntent(PushData pushData) {
        PushBroadcaster broadcaster = new PushBroadcaster(this);
        Intent intent = broadcaster.createDismissedIntent(pushData);

        // The request code is the push id. Flags 0 keep any existing matching pending intent as it
        // is.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) pushData.id, intent, 0);
        return pendingIntent;
    }

    private boolean isWebUrl(Uri actionUri) {
        String scheme = actionUri.getScheme();
        return TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme);
    }

    private String getPushOpenActivity() {
        return InAppStatistics2.getOpenActivity(this);
    }

    private void silentMessage(PushData pushData) {
        devLog.d("onSilentPush");
        // Handles "sys" silent pushes only. No broadcast is sent for them.
        SilentPushHandler.handle(pushData);
    }

    protected List<Notification.Action> getActions(PushData pushData, Context context) {

        List<Notification.Action> actions = new ArrayList<>();
        PushCategory category = null;
        String categoryId = pushData.category;
        // The category id selects stored button definitions. Without a match, no actions are
        // produced.
        if (categoryId != null && !categoryId.isEmpty()) {
            category = ArgumentChecks.getCategory(context, categoryId);
        }

        int i = 0;
        List<PushButtonGroup> buttonList = pushData.buttonList;
        if (category != null && buttonList != null) {
            List<PushCategoryButton> buttons = category.getButtons();

            // One action is made per category button, so the category, not buttonList, sets the
            // count. Button i takes its URL from buttonList entry i − 1.
            for (PushCategoryButton button : buttons) {

                String url = "";
                boolean desctructive = false;
                // i is incremented before use, so the first category button reads buttonList entry
                // 0 and gets button number 1; number 0 is left to the content tap.
                i++;


                try {
                    // If buttonList is shorter than the category, or reading the URL throws, the
                    // exception is swallowed. The URL stays "" and destructive stays false, so
                    // getIntent adds no routing extras for that button.
                    url = buttonList.get(i - 1).getButtonData().getUrl();
                    if (button.isDestructive())
                        desctructive = true;

                } catch (Exception ex) {

                }

                PendingIntent pendingIntent = getIntent(pushData, url, i, desctructive);


                // Icon 0 gives the action a title only.
                actions.add(new Notification.Action(0, button.getTitle(), pendingIntent));
            }
        }

        return actions;
    }

    /**
     * asks the audio player to dismiss its notification before a music push is shown
     */
    private void releaseMediaPlayer(PushData pushData) {

        // This explicit broadcast to AudioPlayerListener carries the dismiss action twice, as the
        // intent action and as an extra, together with the push data.
        Intent intent = new Intent(this, AudioPlayerListener.class);
        intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA", pushData);
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION", "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");

        sendBroadcast(intent);

    }


}
