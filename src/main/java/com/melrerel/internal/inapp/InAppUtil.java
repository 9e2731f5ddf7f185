package com.melrerel.internal.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import com.melrerel.Melrerel;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.ui.UiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the in-app dialogs and banners: screen size, orientation lock, action-link
 * query parsing and statistics reporting. Taken from the private helpers of the older
 * InAppEventService kept out of the build (src/unbuilt).
 */
public final class InAppUtil {

	private static final Logger devLog = LoggerFactory.getDevLogger();

	private InAppUtil() {
	}

	/**
	 * Locks the activity to the orientation it has now, so the screen does not rotate under the
	 * message.
	 */
	public static void lockOrientationForAWhile(Activity activity)
	{
		final Activity currentActivity = activity;	
		Display display = currentActivity.getWindowManager().getDefaultDisplay();
	    int rotation = display.getRotation();
	    int height;
	    int width;

	    Point size = new Point();
	    display.getSize(size);
	    height = size.y;
	    width = size.x;

	    // Rotation alone cannot give the orientation, because a device's natural orientation may
	    // be portrait or landscape; the current width and height settle it. For example,
	    // ROTATION_90 on a display wider than tall locks landscape, otherwise reverse portrait.
	    switch (rotation)
	    {
	        case Surface.ROTATION_90:
	                if (width > height)
	                	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                else
	                	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                break;
               
	        case Surface.ROTATION_180:
	                if (height > width)
	                	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                else
	                	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            break;
	                
	        case Surface.ROTATION_270:
	                if (width > height)
	                	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                else
	                	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                 break;
	                        
	         default :
	                 if (height > width)
	                	 currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                 else
	                	 currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	
	    }
	}

	/**
	 * Below API 13 the deprecated Display.getHeight is used; newer versions use getSize.
	 */
	@SuppressWarnings("deprecation")
	public static int getHeight(Activity activity)
	{
        Display display = activity.getWindowManager().getDefaultDisplay();
        int height;
        if(Build.VERSION.SDK_INT < 13)
        	height = display.getHeight();
        else
        {
        	Point size = new Point();
        	display.getSize(size);
        	height = size.y;
        }
        
        return height;
	}

	@SuppressWarnings("deprecation")
	public static int getWidth(Activity activity)
	{
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width;
        if(Build.VERSION.SDK_INT < 13)
        	width = display.getWidth();
        else
        {
        	Point size = new Point();
        	display.getSize(size);
        	width = size.x;
        }
        
        return width;
	}

	
	/**
	 * Splits a raw query into keys in first-seen order, each with all its values. Keys are
	 * URL-decoded only when followed by =. A pair with no = or nothing after it gets a null value,
	 * so a=1&b&c= gives a=[1], b=[null], c=[null].
	 */
	public static Map<String, List<String>> splitQuery(String query) throws UnsupportedEncodingException
	{
	    final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
	    final String[] pairs = query.split("&");
	    for (String pair : pairs)
	    {
	        final int idx = pair.indexOf("=");
	        final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
	        if (!query_pairs.containsKey(key))
	        {
	            query_pairs.put(key, new LinkedList<String>());
	        }
	        final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
	        query_pairs.get(key).add(value);
	        devLog.d("   key= "+key);
	        devLog.d("   value= "+value);

	    }
	    return query_pairs;
	}
	
	/**
	 * Sends the statistic, then tells the dismissal listener how the message ended so the listener
	 * can advance or drop the queue.
	 */
	public static void reportInappEvents(Context context, int templateId, String eventId,String statKey, Long showTime, String errorReason,String url)
	{
		Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject(templateId,eventId,statKey, showTime,errorReason,url));
		
		// This key set decides how the queue proceeds. Click-through keys end the whole queue, and
		// every other key advances to the next message.
		if( statKey.equalsIgnoreCase("ia_message_landing_page_internal") || statKey.equalsIgnoreCase("ia_message_landing_page_external") ||
				statKey.equalsIgnoreCase("ia_message_app_store") || statKey.equalsIgnoreCase("ia_message_deep_link")
				|| statKey.equalsIgnoreCase("ia_message_custom_action")
				)
		{
			if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
				InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId, eventId,true);
		}
		else
		{
			if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
				InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId, eventId,false);
		}
	}
	
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int statusBarHeight;

		// Check this resource
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		// The framework's own status_bar_height dimension is used when it exists.
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}

		// Fall back to the default status bar height in dp
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			statusBarHeight = 24;
		else
			statusBarHeight = 25;
		// The fallback is 24 dp from M on and 25 dp before, rounded up to pixels. At density
		// 2.625, 24 dp is 63 px; at density 1.5, 25 dp is 37.5 px, so 38 px.
		return (int) Math.ceil(statusBarHeight
				* resources.getDisplayMetrics().density);
	}

}
