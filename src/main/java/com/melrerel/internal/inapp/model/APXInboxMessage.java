package com.melrerel.internal.inapp.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.melrerel.Melrerel;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.internal.ui.LandingPage;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Inbox message model. The mark methods and handleAction report statistics keyed by templateId and
 * eventId.
 */
public class APXInboxMessage implements Serializable{
	
	private String eventId;
	private int templateId;

	private String content;
	private String subject;
	private String summary;
	private String iconUrl;
	
	private String status;
	private Date sentDate;
	private Date expirationDate;
	
	private List<ApxInAppExtras> extras;

	private boolean nativeInApp;

	private static Logger devLog = LoggerFactory.getDevLogger();


	private final String DEEPLINK = "deepLink";
	private final String CUSTOM = "custom";
	private final String INBOX = "inbox";
	private final String APP_STORE = "appStore";
	private final String LANDING_PAGE = "landingPage";
	private final String APX_ACTION = "apxAction";
	private Map<String, List<String>> queryPairs;

	private final String APX_DEEPLINK_STRING = "apx://deeplink?link=";
	private final String APX_CUSTOM_DEEPLINK_STRING = "apx://custom?link=";
	private final String APX_INBOX_DEEPLINK_STRING = "apx://inbox?message_id=";

	private final String APX_LAUNCH_DEEPLINK_ACTION = "com.melrerel.VIEW_DEEPLINK";
	private final String APX_LAUNCH_CUSTOM_ACTION = "com.melrerel.VIEW_CUSTOM_LINKS";
	private final String APX_LAUNCH_INBOX_ACTION = "com.melrerel.VIEW_INBOX";

    private transient Context mContext;

	/**
	 * Statuses are stored by name, e.g. READ is kept as the string "READ".
	 */
	public enum MESSAGE_STATUS{
		READ, UNREAD, DELETED
	}


	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getEventId() {
		return eventId;
	}

	public int getTemplateId() { return templateId;}

	public String getContent() {
		return content;
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getStatus() { return status; }

	public void setEventId(String eventId){ this.eventId = eventId; }

	public void setTemplateId(int templateId){ this.templateId = templateId; }

	public void setContent(String content){ this.content = content; }

	public void setSubject(String subject){ this.subject = subject; }

	public void setSummary(String summary){ this.summary = summary; }

	public void setIconUrl(String iconUrl){ this.iconUrl = iconUrl; }

	public void setStatus(String status){ this.status = status; }

	public List<ApxInAppExtras> getExtras(){ return extras; }

	public void setExtras(List<ApxInAppExtras> extras){ this.extras = extras; }

	public boolean isNativeInApp(){ return nativeInApp; }

	public void setNativeInApp(boolean nativeInApp){ this.nativeInApp = nativeInApp; }

	/**
	 * The local status changes before the statistic is sent, so it stays changed even if sending
	 * throws.
	 */
	public void markAsRead(Context context) {
		setStatus(MESSAGE_STATUS.READ.name());
		InAppStatistics inboxStatistics = UiUtils.getInAppStatisticsRequestObject(this.templateId,
				this.getEventId(), InAppStatistics.INBOX_INBOX_MESSAGE_READ_KEY,
				null, null, null);
		Melrerel.instance().triggerStatistcs(context,inboxStatistics);

	}

	public void markAsUnRead(Context context) {
		setStatus(MESSAGE_STATUS.UNREAD.name());
		InAppStatistics inboxStatistics = UiUtils.getInAppStatisticsRequestObject(this.templateId,
				this.getEventId(),
				InAppStatistics.INBOX_INBOX_MESSAGE_UNREAD_KEY, null, null, null);
		Melrerel.instance().triggerStatistcs(context,inboxStatistics);
	}

	public void markAsDeleted(Context context) {
		setStatus(MESSAGE_STATUS.DELETED.name());
		InAppStatistics inboxStatistics = UiUtils.getInAppStatisticsRequestObject(this.templateId,
				this.getEventId(),
				InAppStatistics.INBOX_INBOX_MESSAGE_DELETED_KEY, null, null,
				null);
		Melrerel.instance().triggerStatistcs(context,inboxStatistics);
	}

	/**
	 * Dispatches a tapped link. Anything not using the apxAction scheme (any case) opens in the
	 * browser; apxAction links are chosen by host. Always returns true, also for an empty or
	 * unknown host, which does nothing.
	 */
	public boolean handleAction(String action, Context context, WebView webView) {

		mContext = context;
		Uri uri = Uri.parse(action);

		String protocol 				= uri.getScheme();
		String server 				= uri.getAuthority();
		String path 					= uri.getPath();
		String query 				= uri.getEncodedQuery();
		String link 				= uri.getQueryParameter("link");

		devLog.d( "protocol = " + protocol);
		devLog.d( "server = " + server);
		devLog.d( "path = " + path);
		devLog.d( "query = " + query);
		devLog.d( "link = " + link);

		if(TextUtils.isEmpty(protocol) || !protocol.equalsIgnoreCase(APX_ACTION)){
			Melrerel.instance().triggerStatistcs(mContext, UiUtils.getInAppStatisticsRequestObject(this.getTemplateId(), this.getEventId(), InAppStatistics.INBOX_INBOX_MESSAGE_LANDING_EXTERNAL_KEY, null, null, action));
			if(!(action.startsWith("http://") || action.startsWith("https://"))) {
				action = "http://" + action;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
			mContext.startActivity(browserIntent);

		}else if(!TextUtils.isEmpty(server)){
				if(server.equalsIgnoreCase(LANDING_PAGE)){
					// Any parsing or launch failure below is caught and printed, so a bad query
					// opens nothing. A null query fails inside splitQuery the same way.
					try {
						int openInApp = -1;
						String link1 = "";
						queryPairs = splitQuery(query);
						for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
							devLog.d("MAP Key = " + entry.getKey() + ", MAP Value = " + entry.getValue());

							if (!TextUtils.isEmpty(entry.getKey())) {
								// Only a key equal to openInApp ignoring case counts; a
								// non-numeric value throws and nothing opens.
								if (entry.getKey().equalsIgnoreCase("openInApp")) {
									if (entry.getKey().equalsIgnoreCase("openInApp"))
										openInApp = Integer.parseInt(entry.getValue().toString().replace("[", "").replace("]", ""));
								}
								if (entry.getKey().equalsIgnoreCase("link")) {
									// List.toString gives "[value]", so stripping brackets yields
									// the value. Two values "a" and "b" give "a, b", and brackets
									// inside a value are removed too.
									link1 = entry.getValue().toString().replace("[", "").replace("]", "");
								}
							}
						}
						// Only openInApp=1 opens the in-app landing page; any other value, or
						// none, goes to the browser.
						if (openInApp == 1) {
							if (!TextUtils.isEmpty(link1)) {
								Melrerel.instance().triggerStatistcs(mContext, UiUtils.getInAppStatisticsRequestObject(this.getTemplateId(), this.getEventId(), InAppStatistics.INBOX_INBOX_MESSAGE_LANDING_INTERNAL_KEY, null, null, link1));
								Intent intent = new Intent(mContext, LandingPage.class);
								intent.setData(Uri.parse(link1));
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						} else {
							if (!TextUtils.isEmpty(link1)) {
								Melrerel.instance().triggerStatistcs(mContext, UiUtils.getInAppStatisticsRequestObject(this.getTemplateId(), this.getEventId(), InAppStatistics.INBOX_INBOX_MESSAGE_LANDING_EXTERNAL_KEY, null, null, link1));
								if (!(link1.startsWith("http://") || link1.startsWith("https://"))) {
									link1 = "http://" + link1;
								}
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link1));
								mContext.startActivity(browserIntent);
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if(server.equalsIgnoreCase(APP_STORE)){
					try {
						String packageName = "";
						queryPairs = splitQuery(query);
						for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
							devLog.d("  MAP Key = " + entry.getKey() + ",   MAP Value = " + entry.getValue());

							if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")) {
								packageName = entry.getValue().toString().replace("[", "").replace("]", "");
							}
						}

						if (!TextUtils.isEmpty(packageName)) {
							Melrerel.instance().triggerStatistcs(mContext, UiUtils.getInAppStatisticsRequestObject(this.getTemplateId(), this.getEventId(), InAppStatistics.INBOX_inbox_message_app_store_KEY, null, null, packageName));
							devLog.d("AppStore : Hence Open the playstore for this packageName = " + packageName);
							try {
								// The market scheme is tried first; without a store app the web
								// URL opens instead, and a failure there is caught below.
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
							} catch (ActivityNotFoundException anfe) {
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if(server.equalsIgnoreCase(DEEPLINK)){
					try {
						String linkData = "";
						queryPairs = splitQuery(query);
						for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
							devLog.d("  MAP Key = " + entry.getKey() + ",   MAP Value = " + entry.getValue());

							if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")) {
								linkData = entry.getValue().toString().replace("[", "").replace("]", "");
							}

						}

						if (!TextUtils.isEmpty(linkData)) {
							devLog.d("DEEPLINK : Hence pass the link to client App = " + linkData);
							// Reported before launch, unlike the custom branch.
							Melrerel.instance().triggerStatistcs(mContext, UiUtils.getInAppStatisticsRequestObject(this.getTemplateId(), this.getEventId(), InAppStatistics.INBOX_INBOX_MESSAGE_DEEPLINK_KEY, null, null, linkData));
							Intent launchIntent = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING + Uri.encode(linkData, ":/?=@") + "&message_id=" + this.getTemplateId()));

							if (launchIntent != null) {
								launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(launchIntent);
							} else {
								devLog.d("Push launch intent is null");
							}
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}  else if(server.equalsIgnoreCase(CUSTOM)){
					try {
						String linkData = "";
						queryPairs = splitQuery(query);
						for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
							devLog.d("  MAP Key = " + entry.getKey() + ",   MAP Value = " + entry.getValue());

							if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")) {
								linkData = entry.getValue().toString().replace("[", "").replace("]", "");
							}

						}

						if (!TextUtils.isEmpty(linkData)) {
							devLog.d("CUSTOM : Hence pass the link to client App = " + linkData);
							Intent CustomlaunchIntent = new Intent(APX_LAUNCH_CUSTOM_ACTION, Uri.parse(APX_CUSTOM_DEEPLINK_STRING + Uri.encode(linkData, ":/?=@") + "&message_id=" + this.getTemplateId()));

							if (CustomlaunchIntent != null) {
								CustomlaunchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(CustomlaunchIntent);
							} else {
								devLog.d("Push launch intent is null");
							}
							// Reported only after startActivity returns, so a launch failure skips
							// this statistic.
							Melrerel.instance().triggerStatistcs(mContext, UiUtils.getInAppStatisticsRequestObject(this.getTemplateId(), this.getEventId(), InAppStatistics.INBOX_INBOX_MESSAGE_CUSTOM_ACTION_KEY, null, null, linkData));
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
		}

		mContext = null;
		return true;
	}

	/**
	 * Splits on & and decodes each part as UTF-8, keeping key order. "link=a%20b&link=c&x" gives
	 * link=[a b, c] and x=[null]. A pair with no "=", or with "=" first, keeps the raw pair as its
	 * key; an empty value becomes null.
	 */
	private Map<String, List<String>> splitQuery(String query) throws UnsupportedEncodingException {
		Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			int idx = pair.indexOf("=");
			String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
			if (!query_pairs.containsKey(key)) {
				query_pairs.put(key, new LinkedList<String>());
			}
			String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
			query_pairs.get(key).add(value);
			devLog.d("  key= " + key);
			devLog.d("  value= " + value);
		}
		return query_pairs;
	}


	

}
