package com.melrerel.push;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

/**
 * Resolves notification text, icons, sound and color from push data, app resources and manifest
 * meta-data. A resource id of 0 means "not found" throughout.
 */
public final class NotificationCreatorHelper {
	
    static final String SMALL_ICON_NAME = "apx_small_icon";
    static final String LARGE_ICON_NAME = "apx_large_icon";

    static final String META_ICON_KEY = "com.mapp.default_notification_icon";

    static final String META_COLOR_KEY = "com.mapp.default_notification_color";

	protected final Context context;

	public NotificationCreatorHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Get this notification defaults
	 */
    public int getDefaults(String defaultSound) {
        int defaultsParam = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // Vibrate and lights are always on. A sound name with no matching raw resource adds
        // DEFAULT_ALL, i.e. the default sound: "bell" without res/raw/bell gives DEFAULT_ALL, an
        // empty name gives vibrate and lights only.
        if(!TextUtils.isEmpty(defaultSound) && getSoundResourceUri(defaultSound) == null) {
            defaultsParam |= Notification.DEFAULT_ALL;
        }
        return defaultsParam;
    }

	/**
	 * Get Sound Uri for the {@linkplain NotificationCompat#setSound(Uri)}
	 */
    public Uri getSoundResourceUri(String sound) {
        if(TextUtils.isEmpty(sound)) {
            return null;
        }

        sound = sound.toLowerCase();

        final String extension = ".";
        if(sound.contains(extension)) {
            sound = sound.substring(0, sound.lastIndexOf('.')).toLowerCase();
        }
        int audioSoundResId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
        // Null when no raw resource matches, which getDefaults treats as "use the default sound".
        return (audioSoundResId != 0) ? Uri.parse("android.resource://" + context.getPackageName() + "/raw/"+sound) : null;
    }
    
	/**
	 * Return Big Text from {@link PushData}
	 */
    public String getBigText(PushData pushData) {
        // An empty or null bigText falls back to the alert text.
        return TextUtils.isEmpty(pushData.bigText) ? pushData.alert : pushData.bigText;
    }
    
	/**
	 * Get Title in this order: {@link PushData#title}, then {@link NotificationCreatorHelper#getAppName} from {@link ApplicationInfo#labelRes}.
	 * Return null if not found any.
	 */
    public String getTitle(PushData pushData) {
        final String title = pushData.title;
        return TextUtils.isEmpty(title) ? getAppName() : title;
    }

	/**
	 * Return AppName from {@link ApplicationInfo#labelRes}, Return null if not found.
	 */
    public String getAppName() {
        try {
            final int labelRes = context.getApplicationInfo().labelRes;
            // labelRes is 0 when the label is not a resource; getString then throws
            // NotFoundException and null is returned.
            return context.getString(labelRes);
        } catch (Resources.NotFoundException ex) {
            return null;
        }
    }

    /*
  * This function gets a resource id for the transparent notification icon. If there is not smallIcon, it returns the app icon.
  * In order for this method to return a resource, the image must exist in all drawable subfolders, with the appropriate name
  * (even an identical copy of the logo.png) as follows:
  * drawable(-hdpi), drawable-hdpi, drawable-mdpi, ...
  */
    public int getNotificationIcon() {
        // Order here is apx_small_icon, then the manifest meta icon, then the application icon.
        if (hasSmallIcon()) {
            return findSmallIconResId();
        }
        return getAppIcon();
    }

    public int getAppIcon() {
        final int metaIcon = getMetaIcon();
        // Order here is the manifest meta icon, then apx_small_icon, then the application icon.
        if(metaIcon != 0) {
            return metaIcon;
        }
        return hasSmallIcon() ? findSmallIconResId() : context.getApplicationInfo().icon;
    }

/*
 * Check if resources of Small Icon exist.
 * To Create them one must:
 * add to all XXXhdpi subfolders of res/drawable a new png with the following name: <icon_name>.png except for res/drawable/<icon_name>.png where it must be of smaller dimension pixels.
 */
    private boolean hasSmallIcon() {
        return findSmallIconResId() != 0;
    }

    public Bitmap getLargeIcon() {
        final int bmId = findLargeIconResId();
        // Decoded again on every call; null when the drawable is absent.
        return (bmId == 0) ? null : BitmapFactory.decodeResource(context.getResources(), bmId);
    }

    private int findSmallIconResId() {
        return context.getResources().getIdentifier(SMALL_ICON_NAME, "drawable", context.getPackageName());
    }

    private int findLargeIconResId() {
        return context.getResources().getIdentifier(LARGE_ICON_NAME, "drawable", context.getPackageName());
    }

    public int getLargeIconId() {
      //Fall back to the app icon when no large icon drawable exists
      int id = findLargeIconResId();
      if(id == 0) {
          return getAppIcon();
      }
      return id;
  }

/*
  * Checks if the icon is specified in the application manifest, under that following form:
  *   <application>
  *       <meta-data android:name="com.mapp.default_notification_icon" android:resource="@drawable/small_icon" />
  *   </application>
  */
    public int getMetaIcon() {
        int result = 0;
        try {
            // getInt returns 0 for a missing key, and a manifest without meta-data leaves metaData
            // null; the exception that follows is swallowed, so both cases give 0.
            result = context.getApplicationInfo().metaData.getInt(META_ICON_KEY);
        } catch (Exception ignored) {
        }
        return result;
    }

/*
   * Checks if the color is specified in the application manifest, under that following form:
   *   <application>
   *       <meta-data android:name="com.mapp.default_notification_color" android:resource="@color/some_color" />
   *   </application>
   */
    public int getMetaColor() {
        try {
            int value = context.getApplicationInfo().metaData.getInt(META_COLOR_KEY);
            // 0 means the key is absent; returning early skips resolving resource id 0.
            if (value == 0) {
                return 0;
            }
            // Turns the color resource id into an ARGB value. A configured fully transparent color
            // (0) cannot be told apart from "none".
            return ContextCompat.getColor(context, value);
        } catch (Exception ignored) {
        }
        return 0;
    }
}
