/*
 * Converts an incoming push payload, either an Android Bundle or a Firebase RemoteMessage, into a
 * PushData. Each getter reads one known key and then removes it from the payload. The keys still
 * present when getExtraFields runs become the extra-fields map. Java evaluates constructor
 * arguments left to right, so getExtraFields stays the last argument in both create and createFCM.
 * On the Bundle path, calling it earlier would copy known keys into the extras. The RemoteMessage
 * path fills more fields than the Bundle path: rich type, media, buttons, category,
 * content-available flag, silent type and data, and language.
 */
package com.melrerel.internal.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrerel.internal.push.buttons.Button;
import com.melrerel.push.PushData;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushDataFactory {

    /**
     * Payload key names shared by both overload families. On each path, only the keys its getters
     * read are removed from the payload.
     */
    static final String KEY_MESSAGE_ID = "p";
    static final String KEY_TITLE = "push_title";
    static final String KEY_ALERT = "alert";
    static final String KEY_BIG_TEXT_BODY = "big_text_body";
    static final String KEY_BADGE_NUMBER = "badge";
    static final String KEY_MEDIA_URL = "ios_apx_media";
    static final String KEY_MEDIA_TYPE = "type";
    static final String KEY_SOUND = "sound";
    static final String KEY_COLLAPSE_KEY = "collapse_key";
    static final String BUTTONS = "buttons";
    static final String KEY_APP_PACKAGE = "apx_aid";
    static final String KEY_DEEP_LINK = "apx_dpl";
    static final String CATEGORY = "category";
    static final String KEY_URL = "apx_url";
    static final String KEY_INBOX = "apx_inbox";
    static final String KEY_URL_INTERNAL = "apx_url_internal";
    static final String CONTENT_AVAILABLE = "content_available";
    static final String SILENT_TYPE = "silent_type";
    static final String SILENT_DATA = "silent_data";
    static final String LANGUAGE = "lc";

    public PushData create(Bundle data) {
        // Don't make changes to the original data
        data = new Bundle(data);
        // Arguments run left to right, so getExtraFields sees the copy after the eight getters
        // before it have removed their keys.
        return new PushData(getMessageId(data),
                getTitle(data),
                getAlertText(data),
                getBigText(data),
                getSoundName(data),
                getPushOpenUriString(data),
                getCollapseKey(data),
                getBadgeNumber(data),
                getExtraFields(data)
        );
    }

    public PushData createFCM(RemoteMessage remoteMessage) {

        // Unlike create, this works on the message's data map without first copying it, and
        // getExtraFields passes on that same map.
        return new PushData(getMessageId(remoteMessage),
                getTitle(remoteMessage),
                getAlertText(remoteMessage),
                getBigText(remoteMessage),
                getSoundName(remoteMessage),
                getPushOpenUriString(remoteMessage),
                getCollapseKey(remoteMessage),
                getRichType(remoteMessage),
                getMedia(remoteMessage),
                getBadgeNumber(remoteMessage),
                getButtons(remoteMessage),
                getCategory(remoteMessage),
                getContentAvailable(remoteMessage),
                getSilentType(remoteMessage),
                getSilentData(remoteMessage),
                getLanguage(remoteMessage),
                 getExtraFields(remoteMessage)

        );
    }

    /**
     * A missing key and a value Integer.parseInt rejects both give -1. For example, "5" gives 5
     * and "5a" gives -1.
     */
    private Integer getBadgeNumber(Bundle data) {
        final String key = KEY_BADGE_NUMBER;
        final String badgeNumberString = data.getString(key);
        data.remove(key);
        if (badgeNumberString != null) {
            try {
                return Integer.parseInt(badgeNumberString);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Same rules as the Bundle overload, read from the message data map.
     */
    private Integer getBadgeNumber(RemoteMessage data) {
        final String key = KEY_BADGE_NUMBER;
        final String badgeNumberString = data.getData().get(key);
        data.getData().remove(key);
        if (badgeNumberString != null) {
            try {
                return Integer.parseInt(badgeNumberString);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * A present value goes straight to Long.parseLong; an absent key gives 0.
     */
    private long getMessageId(Bundle data) {
        final String key = KEY_MESSAGE_ID;
        final String messageIdString = data.getString(key);
        data.remove(key);
        if (messageIdString != null) {
            return Long.parseLong(messageIdString);
        }
        return 0;
    }

    /**
     * Here a value Long.parseLong rejects also yields 0. For example, "12" gives 12 and "12x"
     * gives 0.
     */
    private long getMessageId(RemoteMessage data) {
        final String key = KEY_MESSAGE_ID;
        final String messageIdString = data.getData().get(key);
        data.getData().remove(key);
        if (messageIdString != null) {
            try {
                return Long.parseLong(messageIdString);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * TextUtils.isEmpty folds an empty title into null, so callers only need a null check.
     */
    private String getTitle(Bundle data) {
        final String key = KEY_TITLE;
        String title = data.getString(key);
        data.remove(key);
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        return title;
    }

    /**
     * Same empty-to-null rule as the Bundle overload.
     */
    private String getTitle(RemoteMessage data) {
        final String key = KEY_TITLE;
        String title = data.getData().get(key);
        data.getData().remove(key);
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        return title;
    }

    private String getBigText(Bundle data) {

        final String key = KEY_BIG_TEXT_BODY;
        final String bigTextBody = data.getString(key);
        data.remove(key);
        return bigTextBody;
    }

    /**
     * The value is a JSON array string that Gson parses into a list of Button. A missing or empty
     * value yields null, not an empty list. The anonymous TypeToken subclass keeps the generic
     * element type, which List.class alone would lose.
     */
    private List<Button> getButtons(RemoteMessage data) {
        final String key = BUTTONS;
        final String buttonsJson = data.getData().get(key);
        data.getData().remove(key);
        Gson gson = new Gson();
        List<Button> buttons = null;

        if (buttonsJson != null && !TextUtils.isEmpty(buttonsJson)) {
             buttons = gson.fromJson(buttonsJson,
                    new TypeToken<List<Button>>() {
                    }.getType());
        }

        return buttons;
    }

    private String getBigText(RemoteMessage data) {

        final String key = KEY_BIG_TEXT_BODY;
        final String bigTextBody = data.getData().get(key);
        data.getData().remove(key);
        return bigTextBody;
    }

    /**
     * Returned as-is, or null when the key is absent; no URL check is made here.
     */
    private String getMedia(RemoteMessage data) {

        final String key = KEY_MEDIA_URL;
        final String mediaUrl = data.getData().get(key);
        data.getData().remove(key);
        return mediaUrl;
    }


    private String getRichType(RemoteMessage data) {

        final String key = KEY_MEDIA_TYPE;
        final String richType = data.getData().get(key);
        data.getData().remove(key);
        return richType;
    }

    /**
     * Returned as-is, or null when absent, unlike the title, whose empty text is also turned into
     * null.
     */
    private String getAlertText(Bundle data) {
        final String key = KEY_ALERT;
        final String alertText = data.getString(key);
        data.remove(key);
        return alertText;
    }

    private String getAlertText(RemoteMessage data) {
        final String key = KEY_ALERT;
        final String alertText = data.getData().get(key);
        data.getData().remove(key);
        return alertText;
    }

    private String getSoundName(Bundle data) {
        final String key = KEY_SOUND;
        final String sound = data.getString(key);
        data.remove(key);
        return sound;
    }


    private String getSoundName(RemoteMessage data) {
        final String key = KEY_SOUND;
        final String sound = data.getData().get(key);
        data.getData().remove(key);
        return sound;
    }

    /**
     * Boolean.parseBoolean returns false for null and for any text other than "true" in any letter
     * case. For example, "TRUE" gives true and "1" gives false.
     */
    private Boolean getContentAvailable(Bundle data) {
        final String key = CONTENT_AVAILABLE;
        final String contentAvailable = data.getString(key);
        data.remove(key);
        try
        {
            return Boolean.parseBoolean(contentAvailable);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same parsing as the Bundle overload, read from the message data map.
     */
    private Boolean getContentAvailable(RemoteMessage data) {
        final String key = CONTENT_AVAILABLE;
        final String contentAvailable = data.getData().get(key);
        data.getData().remove(key);
        try
        {
            return Boolean.parseBoolean(contentAvailable);
        } catch (Exception e) {
            return false;
        }
    }
    private String getSilentType(Bundle data) {
        final String key = SILENT_TYPE;
        final String silentType = data.getString(key);
        data.remove(key);
        return silentType;
    }

    private String getSilentType(RemoteMessage data) {
        final String key = SILENT_TYPE;
        final String silentType = data.getData().get(key);
        data.getData().remove(key);
        return silentType;
    }

    private String getSilentData(RemoteMessage data) {
        final String key = SILENT_DATA;
        final String silentData = data.getData().get(key);
        data.getData().remove(key);
        return silentData;
    }


    private String getLanguage(RemoteMessage data) {
        final String key = LANGUAGE;
        final String language = data.getData().get(key);
        data.getData().remove(key);
        return language;
    }


    private String getSilentData(Bundle data) {
        final String key = SILENT_DATA;
        final String silentData = data.getString(key);
        data.remove(key);
        return silentData;
    }

    private String getCollapseKey(Bundle data) {
        final String key = KEY_COLLAPSE_KEY;
        final String collapseKey = data.getString(key);
        data.remove(key);
        return collapseKey;
    }

    /**
     * The message's own collapse key wins over the data field when it is set. The data key is
     * removed in both cases.
     */
    private String getCollapseKey(RemoteMessage data) {
        final String key = KEY_COLLAPSE_KEY;
        final String collapseKey = data.getData().get(key);
        data.getData().remove(key);
        if (data.getCollapseKey() != null) {
            return data.getCollapseKey();
        }
        return collapseKey;
    }

    private String getCategory(RemoteMessage data) {
        final String key = CATEGORY;
        final String category = data.getData().get(key);
        data.getData().remove(key);
        // As with the title, an empty category becomes null.
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        return category;
    }

    private String getPushOpenUriString(Bundle data) {
        if (data.containsKey(KEY_DEEP_LINK)) {
            String deepLink = data.getString(KEY_DEEP_LINK);
            data.remove(KEY_DEEP_LINK);
            return deepLink+KEY_DEEP_LINK;
        } else if (data.containsKey(KEY_URL)) {
            String url = data.getString(KEY_URL);
            data.remove(KEY_URL);

            // Make sure the "http://" is present
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            return url+KEY_URL;
        } else if (data.containsKey(KEY_APP_PACKAGE)) {
            String appPackageName = data.getString(KEY_APP_PACKAGE);
            data.remove(KEY_APP_PACKAGE);
            return appPackageName+KEY_APP_PACKAGE;
        } else if (data.containsKey(KEY_INBOX)) {
            String messageId = data.getString(KEY_INBOX);
            data.remove(KEY_INBOX);
            return messageId+KEY_INBOX;
        } else if (data.containsKey(KEY_URL_INTERNAL)) {
            String url = data.getString(KEY_URL_INTERNAL);
            data.remove(KEY_URL_INTERNAL);

            // Make sure the "http://" is present
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            return url+KEY_URL_INTERNAL;
        }
        else {
            return null;
        }
    }

    /**
     * Same selection order, scheme prefixing and key suffixing as the Bundle overload, read from
     * the message data map.
     */
    private String getPushOpenUriString(RemoteMessage data) {
        if (data.getData().containsKey(KEY_DEEP_LINK)) {
            String deepLink = data.getData().get(KEY_DEEP_LINK);
            data.getData().remove(KEY_DEEP_LINK);
            return deepLink+KEY_DEEP_LINK;
        } else if (data.getData().containsKey(KEY_URL)) {
            String url = data.getData().get(KEY_URL);
            data.getData().remove(KEY_URL);

            // Make sure the "http://" is present
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            return url+KEY_URL;
        } else if (data.getData().containsKey(KEY_APP_PACKAGE)) {
            String appPackageName = data.getData().get(KEY_APP_PACKAGE);
            data.getData().remove(KEY_APP_PACKAGE);
            return appPackageName+KEY_APP_PACKAGE;
        } else if (data.getData().containsKey(KEY_INBOX)) {
            String messageId = data.getData().get(KEY_INBOX);
            data.getData().remove(KEY_INBOX);
            return messageId+KEY_INBOX;
        } else if (data.getData().containsKey(KEY_URL_INTERNAL)) {
            String url = data.getData().get(KEY_URL_INTERNAL);
            data.getData().remove(KEY_URL_INTERNAL);

            // Make sure the "http://" is present
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            return url+KEY_URL_INTERNAL;
        }
        else {
            return null;
        }
    }

    /**
     * Long and Integer values become decimal text, so a Long 7 becomes "7". Other values go
     * through getString, which returns null for non-String types. Null and empty results are left
     * out of the map.
     */
    private Map<String, String> getExtraFields(Bundle data) {
        final Map<String, String> fields = new HashMap<>();

        final Set<String> keys = data.keySet();
        for (String key : keys) {
            String value = null;
            if (data.get(key) instanceof Long){
                value = String.valueOf(data.getLong(key));
            } else if (data.get(key) instanceof Integer) {
                value = String.valueOf(data.getInt(key));
            } else {
                value = data.getString(key);
            }
            if (!TextUtils.isEmpty(value)) {
                fields.put(key, value);
            }
        }
        return fields;
    }

    /**
     * Returns the data map from the message after every earlier getter has called remove on it for
     * its own key.
     */
    private Map<String, String> getExtraFields(RemoteMessage data) {
         return data.getData();
    }
}
