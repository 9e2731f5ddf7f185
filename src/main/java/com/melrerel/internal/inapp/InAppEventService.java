/*
 * Fetches HTML-template in-app messages for a triggered event and shows them one at a time on the
 * main thread. showInApps parses each network response. When no queue is active, it adopts the
 * received messages as the queue, registers a dismissal listener and shows the head; otherwise it
 * reports every received message as not displayed. Each dismissal removes the dismissed template
 * from the queue and then either shows the new head or, when statistics were sent, reports the
 * rest as interrupted and clears the queue. The queue field is the state that the parse path and
 * the dismissal listener share, and a non-empty queue means a message is in progress.
 */
package com.melrerel.internal.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.model.InAppMessage;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.inapp.nativemodel.NativeInAppResponse;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.ui.UiUtils;
import com.google.gson.Gson;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class InAppEventService extends InApp {

	private final Logger devLog = LoggerFactory.getDevLogger();
	
	/**
	 * Key for inapp template html
	 */
	public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";

	/**
	 * key for Template_id inapp
	 */
	public static final String TEMPLATE_ID = "html_encoded_string#landing_page_template_id";

	/**
	 * key for inapp dismissal time
	 */
	public static final String DISMISSAL_TIME = "html_encoded_string#landing_page_dismissal_time";

	/**
	 * key for inapp EVENT_ID
	 */
	public static final String EVENT_ID = "html_encoded_string#landing_page_eventId";

	/**
	 * about:blank const
	 */
	public static final String ABOUT_BLANK = "about:blank";

	private Logger log = LoggerFactory.getLogger();
	/**
	 * Codes compared against InAppMessage.getType(); a message of any other type is not shown.
	 */
	private final int FULLSCREEN_TYPE_INAPP = 0;
	private final int BANNER_TYPE_INAPP = 1;
	private final int MODAL_TYPE_INAPP = 2;
	/**
	 * Codes compared against a banner's location position: 0 shows it at the top, 1 at the bottom.
	 */
	private final int BANNER_POSITION_TOP = 0;
	private final int BANNER_POSITION_BOTTOM = 1;
	private InAppMessageDismissalCallback inAppMessageDismissalCallback;
	/**
	 * Pending messages, head first; the head is the message on screen or waiting out its delay. It
	 * is filled only when it is null or empty, and it shrinks by removal on each dismissal.
	 */
	private List<InAppMessage> inAppResponseMessagesList;


	/**
	 * Holds the most recently parsed response, even when its messages were rejected because a
	 * queue was active.
	 */
	private NativeInAppResponse inAppResponse;


	private static final String actionType = "inapp";

	public InAppEventService(Context context, DeviceManager deviceManager, EventBus eventBus,
			NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer,
			SSLSocketFactory sslSocketFactory) {
		// Passes the shared network and device dependencies up to InApp, together with the "inapp"
		// action type.
		super(context, deviceManager, eventBus, networkManager, networkRequestProducer, sslSocketFactory, actionType);
	}

	@Override
	protected void showInApps(NetworkResponse event) {
		try {
			// Parse the body into a response object
			inAppResponse = new Gson().fromJson(event.getBody(),
					NativeInAppResponse.class);
			if (inAppResponse != null) {
				if (inAppResponse.getMessages() != null ) {
					// A null or empty queue means nothing is showing, so new messages are accepted
					// only in that case.
					if(inAppResponseMessagesList==null||inAppResponseMessagesList.isEmpty()){
						//No queue yet: take the received messages as the queue and show the first one
						inAppResponseMessagesList = inAppResponse.getMessages();
						devLog.i("INAPP_QUEUE","NUMBER OF ELEMENTs IN inAppResponseMessagesList: ",inAppResponseMessagesList.size());
						if(!inAppResponseMessagesList.isEmpty()){
							// Every queued message gets the response's event id, so later
							// dismissals and statistics can report it per message.
							for (int i=0; i< inAppResponseMessagesList.size();i++){
								inAppResponseMessagesList.get(i).setEvent_id(inAppResponse.getEventId());
							}
							inAppResponseMessagesList.get(0).setEvent_id(inAppResponse.getEventId());
							// The listener is registered before the first show because an unknown
							// type or banner position calls it at once, and a banner failure calls
							// it from the posted runnable.
							addInAppMessageDismissalCallback();
							showInAppMessages(inAppResponseMessagesList.get(0).getTemplate_id(), inAppResponse.getEventId(), inAppResponseMessagesList.get(0) );
						}
					}else {
						//Another message is already being shown: report each received message as not displayed
						devLog.i("INAPP_QUEUE","NUMBER OF ELEMENTs IN IN-APP RESPONSE: ",inAppResponse.getMessages().size());
						// Messages that arrive while another message is showing are dropped, not
						// appended; each is reported with reason "other_message_displaying" under
						// this response's event id.
						for (int i=0; i< inAppResponse.getMessages().size();i++){
							Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject( inAppResponse.getMessages().get(i).getTemplate_id(), inAppResponse.getEventId(),"ia_message_not_displayed",null, "other_message_displaying",null));
						}
					}
				}
			}

		} catch (Exception e) {
			// Failures are only printed: no statistics are sent for them, and the dismissal
			// listener is not called.
			e.printStackTrace();
		}
	}

	/**
	 * Removes every queued message whose template id equals templateId, not only the first one.
	 */
	private void removeElementFromMessages(int templateId){
		devLog.d("  T","TemplateId received =  " + templateId);
		for (int i=0; i < inAppResponseMessagesList.size();i++){
			devLog.d("  T","TemplateId''s in the list = " + inAppResponseMessagesList.get(i).getTemplate_id());
			if (templateId == inAppResponseMessagesList.get(i).getTemplate_id()){
				devLog.d("  T","TemplateId matches in the list ");
				inAppResponseMessagesList.remove(inAppResponseMessagesList.get(i));
				// Stepping back re-checks index i, which now holds the element after the removed
				// one. For example, ids [5,5,7] with templateId 5 remove index 0 twice and leave
				// [7].
				i--;
			}
		}
	}

	/**
	 * Type 0 is fullscreen and 2 is modal; both go through showModalTypeDialog, with the flag true
	 * and false respectively. Type 1 is a banner at position 0 (top) or 1 (bottom). Any other type
	 * or position, or a banner that fails to show, shows nothing and the queue moves on to the next
	 * message. The templateId argument is not read; the message's own template id is used. Delay
	 * is delaySeconds * 1000 ms, e.g. delay 3 gives 3000 ms.
	 */
	private void showInAppMessages(final int templateId, final String eventId, final InAppMessage inAppMessage) {
		devLog.d("  T","showInAppMessages size = " + inAppResponseMessagesList.size());
		final String htmlContent = inAppMessage.getContent();
		// The event key is handed unchanged to the dialog and banner methods.
		final String triger = inAppMessage.getEvent_key();
		if (inAppMessage.getType() == FULLSCREEN_TYPE_INAPP) {
			devLog.d("  T","show full screen " + inAppResponseMessagesList.size());

			// A Handler on the main looper runs the display on the UI thread after the message's
			// delay, whatever thread delivered the response.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (inAppMessage != null) {
						// The dialog needs an Activity, so context is cast to one when the
						// runnable runs.
						showModalTypeDialog((Activity) context, inAppMessage.getBehaviour(),
								inAppMessage.getLocation(), inAppMessage.getContent(), inAppMessage.getTemplate_id(), eventId, true,
								triger);
					}
				}
			}, inAppMessage.getBehaviour().getDelaySeconds() * 1000);

		} else if (inAppMessage.getType() == BANNER_TYPE_INAPP) {
			if (inAppMessage.getLocation().getPosition() == BANNER_POSITION_TOP) {
				devLog.d("  T","show banner top = " + inAppResponseMessagesList.size());
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Banner failures are caught here, unlike fullscreen and modal ones.
						try {
							if (inAppMessage != null) {
								// The top banner uses the content read when the runnable was
								// scheduled; the bottom banner reads the content again when its
								// runnable runs.
								showInAppBanner((Activity) context, inAppMessage.getBehaviour(), inAppMessage.getLocation(),
										htmlContent, inAppMessage.getLocation().getPosition(),inAppMessage.getTemplate_id(), eventId,
										triger);
							}
						} catch (Exception e) {
							devLog.d("inAppCrash" + e.getMessage());
							// The banner never showed, so the queue moves on to the next message.
							if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
								InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId, false);
						}
					}
				},inAppMessage.getBehaviour().getDelaySeconds() * 1000);

			} else if (inAppMessage.getLocation().getPosition() == BANNER_POSITION_BOTTOM) {
				devLog.d("  T","show banner bottom  = " + inAppResponseMessagesList.size());
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (inAppMessage != null) {
							try {
								showInAppBanner((Activity) context, inAppMessage.getBehaviour(), inAppMessage.getLocation(),
										inAppMessage.getContent(), inAppMessage.getLocation().getPosition(),inAppMessage.getTemplate_id(), eventId,
										triger);
							} catch (Exception e) {
								devLog.d("inAppCrash" + e.getMessage());
								if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
									InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId, false);
							}
						}
					}
				},inAppMessage.getBehaviour().getDelaySeconds() * 1000);
			} else if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null) {
				// A banner position other than 0 or 1 is skipped at once, with no delay, through
				// the same advance-to-next path.
				InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId, false);
			}

		} else if (inAppMessage.getType() == MODAL_TYPE_INAPP) {
			devLog.d("  T","Show Modal size = " + inAppResponseMessagesList.size());
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (inAppMessage != null) {
						showModalTypeDialog((Activity) context, inAppMessage.getBehaviour(),
								inAppMessage.getLocation(), inAppMessage.getContent(),inAppMessage.getTemplate_id(), eventId, false,
								triger);
					}
				}
			}, inAppMessage.getBehaviour().getDelaySeconds() * 1000);

		} else if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null) {
			InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId, false);
		}
	}

	private void addInAppMessageDismissalCallback() {
		// A new callback object is built for each batch that the queue accepts.
		inAppMessageDismissalCallback = new InAppMessageDismissalCallback();
		inAppMessageDismissalCallback
				.addOnInAppMessageDismissalCallback(new InAppMessageDismissalCallback.onInAppMessageDismissalCallback() {
					@Override
					public void onInAppMessageDismissalCallback(int templateId, String eventId, boolean isSendStats) {
						devLog.d("  T","onInAppMessageDismissalCallback size = " + inAppResponseMessagesList.size());
						if (isSendStats){
							/// REMOVE FIRST T_ID FROM MESSAGES
							removeElementFromMessages(templateId);
							//report the rest of the queued in-apps as not displayed and drop the queue
							for(int i=0;i<inAppResponseMessagesList.size();i++){
								Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject( inAppResponseMessagesList.get(i).getTemplate_id(),inAppResponseMessagesList.get(i).getEvent_id(), "ia_message_not_displayed",null,"session_interrupted_error",null));
							}
							// Once the queue is empty, the next response from showInApps is
							// accepted as a new queue.
							inAppResponseMessagesList.clear();
						}else  {
							// With false, the dismissed template is removed and the new head, if
							// there is one, is shown. When the queue becomes empty, the chain
							// stops here.
							if (isNotListEmpty()){
								/// REMOVE FIRST T_ID FROM MESSAGES AND GO TO THE NEXT ONE
								removeElementFromMessages(templateId);
								if(isNotListEmpty()){
									// The eventId passed on is the dismissed message's, which
									// equals the new head's because every queued message got the
									// same response event id.
									showInAppMessages(templateId, eventId, inAppResponseMessagesList.get(0));
								}
							}

						}
					}
				});

	}

	private boolean isNotListEmpty() {
		// True only when the queue exists and holds at least one message.
		return inAppResponseMessagesList != null&&!inAppResponseMessagesList.isEmpty()&&inAppResponseMessagesList.size()>0;
	}
	
	
}
