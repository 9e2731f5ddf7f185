/*
 * Handles taps on push notifications and their buttons, one intent at a time on IntentService's
 * worker thread. onHandleIntent reads the PushData and the button number, then applies the chosen
 * button group's entries as attributes. It then either dismisses (a broadcast plus a cancel by
 * push id) or reports an opened event, broadcasts the open and starts an activity. buildOpenIntent
 * chooses that activity from the EXTRA_OPEN_* extras, checked in a fixed order. It falls back to
 * the app's launcher intent when none is set or nothing on the device can handle the result.
 */
package com.melrerel.internal.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.melrerel.Melrerel;
import com.melrerel.internal.api.event.PushEventFactory;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.button.PushButton;
import com.melrerel.internal.push.button.PushButtonGroup;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.push.PushData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PushOpenIntentService extends IntentService {
    public PushOpenIntentService() {
        super("PushOpenIntentService");
    }

    private Logger logger = LoggerFactory.getLogger();
    private Logger linkLogger = LoggerFactory.getDevLogger();
   /**
    * onHandleIntent reads pushData.id straight away, so every intent sent here must carry this
    * parcelable.
    */
   public static final String EXTRA_PUSH_MESSAGE_DATA = "push_message_data";
    public static final String EXTRA_OPEN_LANDING_PAGE = "push_open_landing_page_activity";
    public static final String EXTRA_OPEN_PLAYSTORE = "push_open_playstore";
    public static final String EXTRA_OPEN_DEEPLINK = "push_open_deeplink";
    public static final String EXTRA_OPEN_BROWSER = "push_open_browser";
    public static final String EXTRA_DESTROY = "push_destroy";
    public static final String EXTRA_OPEN_INBOX = "push_open_inbox_activity";
    public static final String EXTRA_OPEN_RICH_MESSAGE = "push_open_rich_message";

    /**
     * The message id, rich URL or link is appended as is after these prefixes, with no encoding.
     */
    private final String inboxUriPrefix = "apx://inbox?message_id=";
    private final String richUriPrefix = "apx://rich?rich_url=";
    private final String inboxAction = "com.melrerel.VIEW_INBOX";
    private final String deeplinkUriPrefix = "apx://deeplink?link=";
    private final String deeplinkAction = "com.melrerel.VIEW_DEEPLINK";

    /**
     * Package-private: only code in this package sets the button number.
     */
    static final String EXTRA_BUTTON_NUMBER = "apx_button_number";

    public static final int PENDING_INTENT_ID = 32435132;

    @Override
    protected void onHandleIntent(Intent intent) {
        final PushData pushData = getPushData(intent);
        // The long id is narrowed to int for NotificationManager.cancel, so only its low 32 bits
        // select the notification.
        final long id = pushData.id;
        // Picks which button group to apply: button n applies group n - 1. It falls back to 0, no
        // button, when no button number was sent.
        final int buttonNumber = getButtonNumber(intent);
        final boolean destructive = intent.getBooleanExtra("destructive", false);

        List<PushButtonGroup> buttonsArray = pushData.buttonList;

        if (buttonsArray != null && !buttonsArray.isEmpty()) {
            try {
                // buttonNumber - 1 turns the 1-based number into a list index: button 2 reads
                // buttonList.get(1). With the default 0 the index is -1, get throws, and the catch
                // skips both the attribute updates and the cancel below.
                for (PushButton buttonObject : buttonsArray.get(buttonNumber - 1).getButtons()) {
                    String buttonKey = buttonObject.getKey();
                    String buttonValue = buttonObject.getValue();
                    // Tag-type buttons store true under their key whatever their value; any other
                    // type stores the button's string value.
                    if ("tag".equalsIgnoreCase(buttonObject.getType())) {
                        Melrerel.instance().setAttribute(buttonKey, true);
                    } else {
                        Melrerel.instance().setAttribute(buttonKey, buttonValue);
                    }
                }

                // Destructive taps skip this cancel because the dismiss branch below cancels the
                // notification itself.
                if (!destructive) {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (notificationManager != null) {
                        notificationManager.cancel((int) id);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Either the destroy extra or a destructive button ends handling here. No opened event is
        // reported and no activity is started.
        if (intent.hasExtra(EXTRA_DESTROY) || destructive) {
            new PushBroadcaster(this).sendPushDismissed(pushData);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel((int) id);
            }
            return;
        }
        // The open is reported and broadcast before the launch intent is resolved, so both happen
        // even when that intent turns out null.
        Melrerel.instance().reportEvent(PushEventFactory.createPushOpenedEvent(id));
        new PushBroadcaster(this).sendPushOpened(pushData);
        Intent launchIntent = buildOpenIntent(intent, pushData);
        if (launchIntent != null) {
            logger.d("Push opened");
            // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK. REORDER_TO_FRONT
            // brings an existing instance forward instead of stacking a new one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launchIntent);
        } else {
            logger.d("Push launch intent is null");
        }
    }

    private PushData getPushData(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PUSH_MESSAGE_DATA);
    }

    /**
     * getIntExtra gives 0 when the extra is missing; the catch maps any failure during the read to
     * 0 as well.
     */
    private int getButtonNumber(Intent intent) {
        try {
            return intent.getIntExtra(EXTRA_BUTTON_NUMBER, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only the first extra found is used, in this order: rich, inbox, deeplink, browser, landing
     * page, Play Store. The result must pass canHandleIntent or the app's launch intent replaces
     * it.
     */
    private Intent buildOpenIntent(Intent sourceIntent, PushData pushData) {
        Intent launchIntent = null;

        if (sourceIntent.hasExtra(EXTRA_OPEN_RICH_MESSAGE)) {
            if (pushData != null) {
                launchIntent = new Intent("com.mapp.RICH_PUSH");
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The media field, type and id become query parameters: media "m", type "t" and id 7
            // give the rich prefix followed by m&type=t&id=7.
            launchIntent.putExtra("com.mapp.RICH_PUSH", richUriPrefix +
                    pushData.iosApxMedia + "&type=" + pushData.type + "&id=" + pushData.id);

        } else if (sourceIntent.hasExtra(EXTRA_OPEN_INBOX)) {
            Uri uri = Uri.parse(inboxUriPrefix + sourceIntent.getStringExtra(EXTRA_OPEN_INBOX));
            launchIntent = new Intent(inboxAction, uri);
        } else if (sourceIntent.hasExtra(EXTRA_OPEN_DEEPLINK)) {
            String deeplinkLink = sourceIntent.getStringExtra(EXTRA_OPEN_DEEPLINK);
            // An empty or null link leaves launchIntent null, so the launcher intent is used.
            if (!TextUtils.isEmpty(deeplinkLink)) {

                linkLogger.d("DEEPLINK : Hence pass the link to client App = " + deeplinkLink);
                // Link "a" with id 7 gives the deeplink prefix plus a&message_id=7.
                Uri uri = Uri.parse(deeplinkUriPrefix + deeplinkLink + "&message_id=" + pushData.id);
                launchIntent = new Intent(deeplinkAction, uri);
                if (launchIntent != null)
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                else linkLogger.d("Push launch intent is null");

            }
        } else if (sourceIntent.hasExtra(EXTRA_OPEN_BROWSER)) {
            Uri uri = Uri.parse(sourceIntent.getStringExtra(EXTRA_OPEN_BROWSER));
            launchIntent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (sourceIntent.hasExtra(EXTRA_OPEN_LANDING_PAGE)) {
            // Unlike the other branches, this names the SDK's own LandingPage class rather than an
            // action.
            launchIntent = new Intent(this, LandingPage.class);
            launchIntent.setData(Uri.parse(sourceIntent.getStringExtra(EXTRA_OPEN_LANDING_PAGE)));
        } else if (sourceIntent.hasExtra(EXTRA_OPEN_PLAYSTORE)) {
            Uri uri = Uri.parse(sourceIntent.getStringExtra(EXTRA_OPEN_PLAYSTORE));
            launchIntent = new Intent(Intent.ACTION_VIEW, uri);
        }

        if (launchIntent != null && canHandleIntent(launchIntent)) {
            return launchIntent;
        } else {
            return getLaunchIntent();
        }
    }

    /**
     * Splits on &, then cuts each token at its first =. A key is URL-decoded only when = comes
     * after position 0; otherwise the raw token is the key. Repeated keys gather their values in
     * order, and a token without a value adds null: "a=1&a=2&b" gives a -> [1, 2] and b -> [null].
     * "a=" also yields null, and "=x" keeps "=x" whole as its key.
     */
    private Map<String, List<String>> parseQueryParams(String queryString) throws UnsupportedEncodingException {
        // enumerate over params, for each one, split by = and add it to the map
        Map<String, List<String>> queryMap = new LinkedHashMap<>();     // keep order of params as in the input String
        String[] paramTokens = queryString.split("&");
        for (String token : paramTokens) {
            int splitLocation = token.indexOf("=");
            String paramKey = splitLocation > 0
                    ? URLDecoder.decode(token.substring(0, splitLocation), "UTF-8")
                    : token;

            if (!queryMap.containsKey(paramKey)) {
                queryMap.put(paramKey, new LinkedList<String>());
            }

            String paramValue = null;
            if (splitLocation > 0 && token.length() > splitLocation + 1) {
                paramValue = URLDecoder.decode(token.substring(splitLocation + 1), "UTF-8");
            }

            List<String> paramValues = queryMap.get(paramKey);
            paramValues.add(paramValue);
            linkLogger.d("  key= " + paramKey);
            linkLogger.d("  value= " + paramValue);
        }
        return queryMap;
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities whose filters accept the DEFAULT category, the
     * ones startActivity can resolve for an implicit intent.
     */
    private boolean canHandleIntent(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        linkLogger.d("can handle intent", intent, resolveInfo.size() > 0);

        return resolveInfo.size() > 0;
    }

    /**
     * getLaunchIntentForPackage returns null when the app has no launcher activity; onHandleIntent
     * then only logs.
     */
    private Intent getLaunchIntent() {
        PackageManager packageManager = getPackageManager();
        return packageManager.getLaunchIntentForPackage(getPackageName());
    }
}
