/*
 * Handles a tap on a push notification or one of its buttons, delivered as an Intent that carries
 * a PushData parcel and extras. onHandleIntent first applies the tapped button's background
 * actions as attributes. It then does one of two things: for a destroy, destructive or "Turn off"
 * tap it cancels the notification and reports a button click; otherwise it broadcasts the open,
 * cancels the notification, reports an open event and starts an activity. getPushOpenIntent picks
 * that activity from the extras. The clickActionType field is shared state that each path sets
 * before sendButtonClickedEvent reads it, so those calls must stay after the assignment.
 */
package com.melrerel.internal.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.melrerel.Melrerel;
import com.melrerel.internal.api.event.InternalEventFactory;
import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.buttons.BgAction;
import com.melrerel.internal.push.buttons.Button;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.push.PushData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent after another, so two taps
 * never touch clickActionType at the same time.
 */
public class PushOpenIntentService extends IntentService {

    private Logger log = LoggerFactory.getLogger();
    private Logger devLog = LoggerFactory.getDevLogger();

    //notification intent extras
    public static final String PUSH_MESSAGE_DATA = "push_message_data";
    public static final String PUSH_OPEN_LANDING_PAGE_URI = "push_open_landing_page_activity";
    public static final String PUSH_OPEN_PLAYSTORE = "push_open_playstore";
    public static final String PUSH_OPEN_DEEPLINK_URI = "push_open_deeplink";
    public static final String PUSH_OPEN_BROWSER_URI = "push_open_browser";
    public static final String KEY_APP_DESTROY_PUSH = "push_destroy";
    public static final String PUSH_OPEN_INBOX_URI = "push_open_inbox_activity";
    public static final String PUSH_OPEN_RICH = "push_open_rich_message";
    /**
     * Prefixes for the URIs built in getPushOpenIntent; the message id, media or link is appended
     * directly after the final '='.
     */
    private final String APX_INBOX_DEEPLINK_STRING = "apx://inbox?message_id=";
    private final String APX_INBOX_RICH_STRING = "apx://rich?rich_url=";
    private final String APX_LAUNCH_INBOX_ACTION = "com.melrerel.VIEW_INBOX";
    private final String APX_DEEPLINK_STRING = "apx://deeplink?link=";
    private final String APX_LAUNCH_DEEPLINK_ACTION = "com.melrerel.VIEW_DEEPLINK";

    /**
     * Extra holding the tapped button's number, counted from 1; it selects background actions and
     * is also reported as the button position.
     */
    static final String KEY_NUMBER = "apx_button_number";
    public static final int JOB_ID = 32435132;
    /**
     * Fallback positions returned by findButtonPosition when the intent carries no button number.
     */
    private final int BUTTON1 = 1;
    private final int BUTTON2 = 2;
    private final int BUTTON3 = 3;
    /**
     * Read by sendButtonClickedEvent on every click report; null is reported for rich opens and
     * for the Turn off button.
     */
    private ClickActionType clickActionType = ClickActionType.LAUNCH_APP;

    public PushOpenIntentService() {
        // IntentService uses this name for its worker thread.
        super(PushOpenIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // pushData is dereferenced on the next line, so every intent must carry PUSH_MESSAGE_DATA.
        PushData pushData = getMessageData(intent);
        long messageId = pushData.id;
        // Button number, 1 for the first button; 0 (no button) has no background actions.
        int messageid = getMessageSerialNumberId(intent);

        //Check if destructive message
        boolean isDestructive = intent.getBooleanExtra("destructive", false);

        List<Button> buttons = pushData.buttonList;

        if (buttons != null && !buttons.isEmpty()) {

            try {
                // Button 1 maps to buttonList[0]; an index outside the list throws, and the catch
                // then skips any remaining actions and the cancel below.
                List<BgAction> bgActions = buttons.get(messageid - 1).getBgActions();
                for (BgAction bgAction : bgActions) {
                    String key = bgAction.getName();
                    String value = bgAction.getValue();
                    String type = bgAction.getType();

                    // A tag action stores boolean true under its name and ignores its value; any
                    // other type stores the string value.
                    if ("tag".equalsIgnoreCase(type)) {
                        Melrerel.instance().setAttribute(key, true);
                    } else {
                        Melrerel.instance().setAttribute(key, value);
                    }

                }

                // Destructive messages are cancelled by destroyNotification in the branch below
                // instead.
                if (!isDestructive) {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // The notification id is the message id narrowed to int, as in
                        // destroyNotification; larger ids wrap, e.g. 4294967297L becomes 1.
                        notificationManager.cancel((int) messageId);
                    }
                }
            } catch (Exception e) {

            }

        }

        // Destroy taps end here with a DISMISS click and no open broadcast, open event or activity
        // launch.
        if (intent.hasExtra(KEY_APP_DESTROY_PUSH) || isDestructive) {
            destroyNotification(intent, pushData, messageId);
            clickActionType = ClickActionType.DISMISS;
            sendButtonClickedEvent(intent, pushData);
            return;  // if got extra tag to destroy push, dont broadcast opened
        } else if (!RichType.IMAGE.getValue().equals(pushData.type)) {
            if (intent.hasExtra("button_click")) {
                String action = intent.getStringExtra("button_click");
                // The comparison is exact and case-sensitive, so "turn off" takes the open path.
                if ("Turn off".equals(action)) {
                    destroyNotification(intent, pushData, messageId);
                    clickActionType = null;
                    sendButtonClickedEvent(intent, pushData);
                    return;
                }
            }
        }

        // Every tap that reaches this point is treated as an open: broadcast, cancel, report, then
        // launch.
        new PushBroadcastSender(this).sendOpened(pushData);

        destroyNotification(intent, pushData, messageId);

        // Send analytics
        try {
            // A failure while reporting the open event is swallowed, so the activity launch below
            // still happens.
            Melrerel.instance().reportEvent(InternalEventFactory.createPushOpenEvent(pushData.id));
        } catch (Exception e) {

        }

        Intent launchIntent = getPushOpenIntent(intent, pushData);

        if (launchIntent != null) {
            log.d("Push opened");
            // NEW_TASK is required to start an activity from a service context; REORDER_TO_FRONT
            // brings an existing instance of the activity forward instead of stacking a new one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launchIntent);
        } else {
            // Reached only when the app has no launcher activity, because getPushOpenIntent
            // otherwise falls back to the launcher intent.
            log.d("Push launch intent is null");

        }

    }

    private void destroyNotification(Intent intent, PushData pushData, long messageId) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel((int) messageId);
        }
    }

    private PushData getMessageData(Intent intent) {
        return intent.getParcelableExtra(PUSH_MESSAGE_DATA);
    }

    private int getMessageSerialNumberId(Intent intent) {
        int messageid = 0;
        try {
            messageid = intent.getIntExtra(KEY_NUMBER, 0);
        } catch (Exception e) {

        }
        return messageid;
    }

    /**
     * Builds the activity intent from the first matching extra, checked in this order: rich,
     * inbox, deep link, browser, landing page, store. Every branch except inbox sets
     * clickActionType and reports the click. If nothing matches, or no activity resolves the
     * intent, a click is reported unless a branch already reported one, and the app's launcher
     * intent is returned instead.
     */
    private Intent getPushOpenIntent(Intent intent, PushData pushData) {
        Intent launchIntent = null;
        // Reset on each call so that a value left by an earlier intent on this service does not
        // carry into this one.
        clickActionType = ClickActionType.LAUNCH_APP;

        if (intent.hasExtra(PUSH_OPEN_RICH)) {
            // Rich opens report a null click type, and the click is sent before the intent is
            // built.
            clickActionType = null;
            sendButtonClickedEvent(intent, pushData);
            //normal push but have rich attached to it
            String urLstring = null;

            //create the intent by provided extras
            if (pushData != null) {

                launchIntent = new Intent("com.mapp.RICH_PUSH");

            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String packageName = getApplicationContext().getPackageName();
            // Adding the app's package name as a category means only activities that declare that
            // category can match.
            launchIntent.addCategory(packageName);

            urLstring = APX_INBOX_RICH_STRING + pushData.iosApxMedia + "&type=" + pushData.type + "&id=" + String.valueOf(pushData.id);

            launchIntent.putExtra("com.mapp.RICH_PUSH", urLstring);

        } else if (intent.hasExtra(PUSH_OPEN_INBOX_URI)) {

            // Inbox opens leave clickActionType at LAUNCH_APP and send no click here, so the
            // fallback check below may report one.
            launchIntent = new Intent(APX_LAUNCH_INBOX_ACTION, Uri.parse(APX_INBOX_DEEPLINK_STRING + intent.getStringExtra(PUSH_OPEN_INBOX_URI)));
        } else if (intent.hasExtra(PUSH_OPEN_DEEPLINK_URI)) {
            String linktoPass = intent.getStringExtra(PUSH_OPEN_DEEPLINK_URI);
            clickActionType = ClickActionType.OPEN_DEEP_LINK;
            // An empty link leaves launchIntent null, so the launcher intent is used, while the
            // click is still reported as OPEN_DEEP_LINK.
            if (!TextUtils.isEmpty(linktoPass)) {
                devLog.d("DEEPLINK : Hence pass the link to client App = " + linktoPass);
                launchIntent = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING + Uri.encode(linktoPass, ":/?=@") + "&message_id=" + pushData.id));
                String packageName = getApplicationContext().getPackageName();
                launchIntent.addCategory(packageName);
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    devLog.d("Push launch intent is null");
                }
            }
            sendButtonClickedEvent(intent, pushData);
        } else if (intent.hasExtra(PUSH_OPEN_BROWSER_URI)) {
            // Browser links and landing pages are both reported as OPEN_LANDING_PAGE.
            clickActionType = ClickActionType.OPEN_LANDING_PAGE;

            sendButtonClickedEvent(intent, pushData);
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(PUSH_OPEN_BROWSER_URI)));
        } else if (intent.hasExtra(PUSH_OPEN_LANDING_PAGE_URI)) {
            clickActionType = ClickActionType.OPEN_LANDING_PAGE;

            sendButtonClickedEvent(intent, pushData);
            // An explicit intent to the LandingPage activity, with the page URI passed as its
            // data.
            launchIntent = new Intent(this, LandingPage.class);
            Uri landingUri = Uri.parse(intent.getStringExtra(PUSH_OPEN_LANDING_PAGE_URI));
            launchIntent.setData(landingUri);

        } else if (intent.hasExtra(PUSH_OPEN_PLAYSTORE)) {
            clickActionType = ClickActionType.OPEN_STORE;

            sendButtonClickedEvent(intent, pushData);
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(PUSH_OPEN_PLAYSTORE)));
        }
        // Validate that we can actually resolve the intent

        if (launchIntent != null && canHandleIntent(launchIntent)) {
            return launchIntent;
        } else {
            // Each branch that reports a click also changes clickActionType, so LAUNCH_APP here
            // means no click has been sent yet.
            if (clickActionType == ClickActionType.LAUNCH_APP) {
                sendButtonClickedEvent(intent, pushData);
            }
            return getDefaultActivityIntent();
        }
    }

    /**
     * Splits on '&', then at the first '=', and URL-decodes both sides as UTF-8; repeated keys
     * collect their values in order. For example, "a=1&a=2&b" gives {a=[1, 2], b=[null]}, "a="
     * gives {a=[null]}, and a pair beginning with '=' keeps the whole raw pair as its key.
     */
    private Map<String, List<String>> splitQuery(String url) throws UnsupportedEncodingException {
        final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
        final String[] pairs = url.split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!query_pairs.containsKey(key)) {
                query_pairs.put(key, new LinkedList<String>());
            }
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            query_pairs.get(key).add(value);
            devLog.d("  key= " + key);
            devLog.d("  value= " + value);
        }
        return query_pairs;
    }

    private boolean canHandleIntent(Intent intent) {

        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        devLog.d("can handle intent", intent, list.size() > 0);

        return list.size() > 0;
    }

    private Intent getDefaultActivityIntent() {

        PackageManager packageManager = getPackageManager();

        // Returns null when the package has no launcher activity.
        return packageManager.getLaunchIntentForPackage(getPackageName());
    }

    private void sendButtonClickedEvent(Intent intent, PushData pushData) {
        // Plain body taps without a button_click extra send no click broadcast; a null action is
        // reported with position -1.
        if (intent.hasExtra("button_click")) {

            String action = intent.getStringExtra("button_click");

            int buttonPosition = -1;

            if (action != null) {
                buttonPosition = findButtonPosition(intent, action);
            }

            new PushBroadcastSender(this).
                    sendButtonClicked(pushData, action, buttonPosition, clickActionType);
        }
    }

    /**
     * The explicit button number wins, even for image pushes; e.g. KEY_NUMBER 2 returns 2. Without
     * it, a non-image push that has buttons reports 3, a non-image push without buttons reports 1
     * for "Play" and 2 for anything else, and an image push reports -1. PushData is read again
     * from the intent and dereferenced, so the extra must be present.
     */
    private int findButtonPosition(Intent intent, String action) {
        PushData pushData = intent.getParcelableExtra(PUSH_MESSAGE_DATA);
        if (intent.hasExtra(KEY_NUMBER)) {
            return intent.getIntExtra(KEY_NUMBER, -1);
        } else if (!RichType.IMAGE.getValue().equals(pushData.type) && pushData.buttonList != null && pushData.buttonList.size() > 0) {
            return BUTTON3;
        } else if (!RichType.IMAGE.getValue().equals(pushData.type) && (pushData.buttonList == null || pushData.buttonList.size() == 0)) {
            if (action.equals("Play")) {
                return BUTTON1;
            } else {
                return BUTTON2;
            }
        } else {
            return -1;
        }
    }

}
