package com.melrerel.internal.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
 * Turns a notification click into its effects: button background actions, notification cancel,
 * open or click broadcasts, the push open event, and the activity to launch.
 */
public class PushOpenIntentHelper {


    private Logger log = LoggerFactory.getLogger();
    private Logger devLog = LoggerFactory.getDevLogger();

    public static final String PUSH_MESSAGE_DATA = "push_message_data";
    public static final String PUSH_OPEN_LANDING_PAGE_URI = "push_open_landing_page_activity";
    public static final String PUSH_OPEN_PLAYSTORE = "push_open_playstore";
    public static final String PUSH_OPEN_DEEPLINK_URI = "push_open_deeplink";
    public static final String PUSH_OPEN_BROWSER_URI = "push_open_browser";
    public static final String KEY_APP_DESTROY_PUSH = "push_destroy";

    public static final String PUSH_OPEN_INBOX_URI = "push_open_inbox_activity";
    public static final String PUSH_OPEN_RICH = "push_open_rich_message";

    private final String APX_INBOX_DEEPLINK_STRING = "apx://inbox?message_id=";
    private final String APX_INBOX_RICH_STRING = "apx://rich?rich_url=";
    private final String APX_LAUNCH_INBOX_ACTION = "com.melrerel.VIEW_INBOX";

    private final String APX_DEEPLINK_STRING = "apx://deeplink?link=";
    private final String APX_LAUNCH_DEEPLINK_ACTION = "com.melrerel.VIEW_DEEPLINK";

    static final String KEY_NUMBER = "apx_button_number";

    public static final int JOB_ID = 32435132;

    // button positions reported in click events
    private final int BUTTON1 = 1;
    private final int BUTTON2 = 2;
    private final int BUTTON3 = 3;

    /**
     * Branches set this before each sendButtonClickedEvent call, which reads it. It persists
     * across calls, so a helper instance carries it from one intent to the next.
     */
    private ClickActionType clickActionType = ClickActionType.LAUNCH_APP;

    public void handleIntent(Context context, Intent intent) {
        // get push message
        PushData p = getMessageData(intent);
        long messageId = p.id;
        // Button number, 1 for the first button; 0 (the body tap) has no background actions.
        int messageid = getMessageSerialNumberId(intent);
        boolean isDestructive = intent.getBooleanExtra("destructive", false);
        List<Button> buttons = p.buttonList;
        if (buttons != null && !buttons.isEmpty()) {
            try {
                // An index outside the list throws here, and the catch below swallows it. That
                // skips the attribute updates and the cancel.
                for (BgAction bgAction : buttons.get(messageid - 1).getBgActions()) {
                    String key = bgAction.getName();
                    String value = bgAction.getValue();
                    String type = bgAction.getType();
                    // A "tag" action stores true under its name and ignores its value. Any other
                    // type stores the value string.
                    if ("tag".equalsIgnoreCase(type)) {
                        Melrerel.instance().setAttribute(key, Boolean.TRUE);
                    } else {
                        Melrerel.instance().setAttribute(key, value);
                    }
                }

                if (!isDestructive){
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // The cast keeps only the low 32 bits of the id, e.g. 4294967297 becomes
                        // 1.
                        notificationManager.cancel((int) messageId);
                    }
                }
            } catch (Exception e) {
                //ignore
            }

        }

        // The dismiss path sends a DISMISS click event only. It sends no opened broadcast, no open
        // event and launches nothing.
        if (intent.hasExtra(KEY_APP_DESTROY_PUSH) || isDestructive) {
            destroyNotification(context, intent, p, messageId);
            clickActionType = ClickActionType.DISMISS;
            sendButtonClickedEvent(context, intent, p);

        } else {

            // Image-type pushes skip this check. "Turn off" cancels the notification and reports a
            // null action type without opening anything.
            if (!RichType.IMAGE.getValue().equals(p.type) && intent.hasExtra("button_click")) { // if there is button_click extra exist, check for whic button is clicked
                String action = intent.getStringExtra("button_click");
                if ("Turn off".equals(action)) {
                    destroyNotification(context, intent, p, messageId);
                    clickActionType = null;
                    sendButtonClickedEvent(context, intent, p);
                    return;
                }
            }
            PushBroadcastSender sender = new PushBroadcastSender(context);
            // Order: opened broadcast, then cancel, then open event, then launch.
            sender.sendOpened(p);
            destroyNotification(context, intent, p, messageId);

            // report push open event
            try {
                // A failed report must not stop the launch below.
                Melrerel.instance().reportEvent(InternalEventFactory.createPushOpenEvent(p.id));
            } catch (Exception e) {
                //ignore
            }

            // generate launch intent
            Intent pushOpenIntent = getPushOpenIntent(context, intent, p);
            // This is null only when nothing resolves and the package has no launcher activity.
            if (pushOpenIntent != null) {
                // launch intent found, fire it
                log.d("Push opened");

                // add param flags to bring the app to front if already running
                pushOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(pushOpenIntent);
            } else {
                log.d("Push launch intent is null");
            }
        }
    }

    private void destroyNotification(Context context, Intent intent, PushData p, long messageId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel((int)messageId);
    }

    /**
     * Expecting a parcelable with extra key PUSH_MESSAGE_DATA
     *
     * @param intent
     * @return deserialized object
     */
    private PushData getMessageData(Intent intent) {
        // Returns null when the extra is absent.
        return intent.getParcelableExtra(PUSH_MESSAGE_DATA);
    }

    /**
     * Get the clicked button number, 0 if missing
     *
     * @param intent
     */
    private int getMessageSerialNumberId(Intent intent) {
        int id;
        try {
            // Same key as KEY_NUMBER.
            id = intent.getIntExtra("apx_button_number", 0);
        } catch (Exception e) {
            return 0;
        }
        return id;

    }

    /**
     * Get a properly configured intent to launch given the current intent extras
     *
     * @param context
     * @param intent
     * @param message
     * @return intent to launch, or the default activity intent if none can be resolved
     */

    private Intent getPushOpenIntent(Context context, Intent intent, PushData message) {
        // Initialize empty intent
        Intent launchIntent = null;
        clickActionType = ClickActionType.LAUNCH_APP;

        // Branch order sets priority when several extras are present: rich, inbox, deeplink,
        // browser, landing page, play store.
        if (intent.hasExtra(PUSH_OPEN_RICH)) {

            clickActionType = null;
            sendButtonClickedEvent(context, intent, message);

            if (message != null) {
                launchIntent = new Intent("com.mapp.RICH_PUSH");
            }

            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String packageName = context.getPackageName();

            // The package name as a category limits matches to activities that declare it in their
            // intent filter.
            launchIntent.addCategory(packageName);

            launchIntent.putExtra("com.mapp.RICH_PUSH", APX_INBOX_RICH_STRING
                    + message.iosApxMedia + "&type=" + message.type + "&id=" + String.valueOf(message.id));

        } else if (intent.hasExtra(PUSH_OPEN_INBOX_URI)) {
            // Initialize intent and add link in data  com.melrerel.VIEW_INBOX
            launchIntent = new Intent(APX_LAUNCH_INBOX_ACTION,
                    Uri.parse(APX_INBOX_DEEPLINK_STRING + intent.getStringExtra(PUSH_OPEN_INBOX_URI)));

        } else if (intent.hasExtra(PUSH_OPEN_DEEPLINK_URI)) {

            String linktoPass = intent.getStringExtra(PUSH_OPEN_DEEPLINK_URI);
            clickActionType = ClickActionType.OPEN_DEEP_LINK;

            // A missing or empty link leaves launchIntent null. The fallback below then opens the
            // default activity.
            if (!TextUtils.isEmpty(linktoPass)) {
                devLog.d("DEEPLINK : Hence pass the link to client App = " + linktoPass);


                // Initialize intent and add link in data  com.melrerel.VIEW_DEEPLINK
                launchIntent = new Intent(APX_LAUNCH_DEEPLINK_ACTION,
                        Uri.parse(APX_DEEPLINK_STRING + Uri.encode(linktoPass, ":/?=@") + "&message_id=" + message.id));


                String packageName = context.getPackageName();

                launchIntent.addCategory(packageName);
                // handleIntent adds the same pair again via addFlags.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

            sendButtonClickedEvent(context, intent, message);


        } else if (intent.hasExtra(PUSH_OPEN_BROWSER_URI)) {
            // Browser and landing page clicks both report OPEN_LANDING_PAGE.
            clickActionType = ClickActionType.OPEN_LANDING_PAGE;
            sendButtonClickedEvent(context, intent, message);
            //Initialize intent using action openBrowser URL
            launchIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(intent.getStringExtra(PUSH_OPEN_BROWSER_URI)));


        } else if (intent.hasExtra(PUSH_OPEN_LANDING_PAGE_URI)) {
            clickActionType = ClickActionType.OPEN_LANDING_PAGE;
            sendButtonClickedEvent(context, intent, message);
            // Initialize empty intent
            launchIntent = new Intent(context, LandingPage.class);
            Uri landingUri = Uri.parse(intent.getStringExtra(PUSH_OPEN_LANDING_PAGE_URI));
            //Set uri to be passed to LandingPage
            launchIntent.setData(landingUri);


        } else if (intent.hasExtra(PUSH_OPEN_PLAYSTORE)) {
            clickActionType = ClickActionType.OPEN_STORE;
            sendButtonClickedEvent(context, intent, message);

            //Initialize intent using action openMarket URL
            launchIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(intent.getStringExtra(PUSH_OPEN_PLAYSTORE)));


        }

        // A null intent also counts as unresolvable.
        if (!canHandleIntent(context, launchIntent)) {
            // Click event is fired here only when no branch above has reported it
            if (clickActionType == ClickActionType.LAUNCH_APP) {
                sendButtonClickedEvent(context, intent, message);
            }
            return getDefaultActivityIntent(context);
        } else {
            return launchIntent;
        }

    }

    /**
     * Splits "k=v&k2=v2" into keys mapped to value lists in first-seen order. For example
     * "a=1&a=2&b" gives {a:[1,2], b:[null]}.
     */
    private Map<String, List<String>> splitQuery(String url) throws UnsupportedEncodingException {
        final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
        final String[] pairs = url.split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            // Only a '=' after the first character splits the pair. Otherwise the whole pair is
            // the key, left undecoded, so "=x" gives key "=x".
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!query_pairs.containsKey(key)) {
                query_pairs.put(key, new LinkedList<String>());
            }
            // "a=" and "a" both add null.
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            query_pairs.get(key).add(value);

            devLog.d("  key= " + key);
            devLog.d("  value= " + value);
        }
        return query_pairs;
    }

    /**
     * Check whether intent contains info which an activity can resolve.
     *
     * @param context
     * @param launchIntent
     * @return true if an activity can handle the intent
     */
    private boolean canHandleIntent(Context context, Intent launchIntent) {
        if (launchIntent == null || launchIntent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        return true;
    }

    /**
     * Return intent for the default activity, or null if no launcher activity was found
     *
     * @param context
     * @return Intent for the default activity
     */

    private Intent getDefaultActivityIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Null when the package has no launcher activity.
        return packageManager.getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Sends button clicked event if the intent carries a clicked button
     *
     * @param context
     * @param intent
     * @param p
     */
    private void sendButtonClickedEvent(Context context, Intent intent, PushData p) {
        // Without a "button_click" extra, no click event is sent.
        if (intent.hasExtra("button_click")) {

            String action = intent.getStringExtra("button_click");
            int position = -1;

            if (action != null) {
                position = findButtonPosition(intent, action);
            }

            PushBroadcastSender sender = new PushBroadcastSender(context);
            sender.sendButtonClicked(p, action, position, clickActionType);
        }
    }

    /**
     * Find button position by intent's action title
     *
     * @param intent Intent with actions title
     * @param action Title of the action
     * @return One of three predefined button positions or -1 if none matches
     */
    private int findButtonPosition(Intent intent, String action) {

        PushData p = intent.getParcelableExtra(PUSH_MESSAGE_DATA);

        // An explicit button number wins over the rules below.
        if (intent.hasExtra(KEY_NUMBER)) {
            return intent.getIntExtra(KEY_NUMBER, -1);
        }
        // Non-image pushes with buttons always report position 3. Without buttons, "Play" is 1 and
        // anything else is 2. Image pushes report -1.
        if (!RichType.IMAGE.getValue().equals(p.type) && p.buttonList != null && p.buttonList.size() > 0) {
            return BUTTON3;

        } else if (!RichType.IMAGE.getValue().equals(p.type) && (p.buttonList == null || p.buttonList.size() == 0)) {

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
