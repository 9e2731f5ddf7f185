/*
 * Serializable record of one in-app or inbox statistics event, whose fields Gson maps to
 * snake_case JSON keys through @SerializedName. Accessors read and write each field directly with
 * no checks. The public String constants name in-app and inbox event kinds and reasons; nothing in
 * this class reads them, so callers pick one and place it where the record needs it.
 */
package com.melrerel.internal.inapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class InAppStatistics implements Serializable {

	
	
	@SerializedName("id")
	private String id;
 	@SerializedName("timestamp")
	private Long timestamp = Calendar.getInstance().getTimeInMillis();
 	@SerializedName("user_id")
	private Long userId;
 	@SerializedName("device_id")
	private String device_id;
 	@SerializedName("message_context")
	private MessageContext messageContext;
 	@SerializedName("tracking")
	private Tracking tracking;
 	@SerializedName("alias")
 	private String alias;
 	@SerializedName("push_enabled")
 	private String pushEnabled;

	/**
	 * Event values for in-app messages, one per outcome: not displayed, custom action, deep link,
	 * internal or external landing page, app store, dismissal and displayed.
	 */
	public static final String INAPP_IA_MESSAGE_NOT_DISPLAYED_KEY = "ia_message_not_displayed";
	public static final String INAPP_IA_MESSAGE_CUSTOM_ACTION_KEY = "ia_message_custom_action";
	public static final String INAPP_IA_MESSAGE_DEEP_LINK_KEY = "ia_message_deep_link";
	public static final String INAPP_IA_MESSAGE_LANDING_PAGE_INTERNAL_KEY = "ia_message_landing_page_internal";
	public static final String INAPP_IA_MESSAGE_LANDING_PAGE_EXTERNAL_KEY = "ia_message_landing_page_external";
	public static final String INAPP_IA_MESSAGE_APP_STORE_KEY = "ia_message_app_store";
	public static final String INAPP_IA_MESSAGE_DISMISSAL_KEY = "ia_message_dismissal";
	public static final String INAPP_IA_MESSAGE_DISPLAYED_KEY = "ia_message_displayed";

	/**
	 * Inbox counterparts, each value prefixed inbox_message_; the app-store constant's name breaks
	 * the upper-case pattern, but its value follows the prefix.
	 */
	public static final String INBOX_INBOX_MESSAGE_READ_KEY = "inbox_message_read";
	public static final String INBOX_INBOX_MESSAGE_UNREAD_KEY = "inbox_message_unread";
	public static final String INBOX_INBOX_MESSAGE_DELETED_KEY = "inbox_message_deleted";
	public static final String INBOX_INBOX_MESSAGE_CUSTOM_ACTION_KEY = "inbox_message_custom_action";
	public static final String INBOX_INBOX_MESSAGE_DEEPLINK_KEY = "inbox_message_deep_link";
	public static final String INBOX_INBOX_MESSAGE_LANDING_INTERNAL_KEY = "inbox_message_landing_page_internal";
	public static final String INBOX_INBOX_MESSAGE_LANDING_EXTERNAL_KEY = "inbox_message_landing_page_external";
	public static final String INBOX_inbox_message_app_store_KEY = "inbox_message_app_store";

	/**
	 * Reason values covering expiry, load errors and timeouts, user dismissal, another message
	 * already showing and an interrupted session.
	 */
	public static final String REASON_TIMEOUT_EXPIRATION = "timeout_expiration";
	public static final String REASON_WEBVIEW_LOAD_ERROR = "webview_load_error";
	public static final String REASON_CONTENT_LOAD_ERROR = "content_load_error";
	public static final String REASON_USER_DISMISSED = "user_dismissed";
	public static final String REASON_CONTENT_LOAD_TIMEOUT = "content_load_timeout";
	public static final String REASON_OTHER_MESSAGE_DISPLAYING = "other_message_displaying";
	public static final String REASON_SESSION_INTERRUPTED_ERROR = "session_interrupted_error";

	
	
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getDeviceId() {
		return device_id;
	}
	public void setDeviceId(String device_id) {
		this.device_id = device_id;
	}
	public MessageContext getMessageContext() {
		return messageContext;
	}
	public void setMessageContext(MessageContext messageContext) {
		this.messageContext = messageContext;
	}
	public Tracking getTracking() {
		return tracking;
	}
	public void setTracking(Tracking tracking) {
		this.tracking = tracking;
	}

	public String getId(){ return id; }

	public void setId(String id){ this.id = id; }

	public String getAlias(){ return alias; }

	public void setAlias(String alias){ this.alias = alias; }

	public String getPushEnabled(){ return pushEnabled; }

	public void setPushEnabled(String pushEnabled){ this.pushEnabled = pushEnabled; }

}
