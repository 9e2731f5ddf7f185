/*
 * Fetches inbox messages for an event key and hands them to the inbox listener.
 * triggerInAppInboxEvent checks the stored app and tenant ids, adds user, device and alias
 * attributes, builds a request through the factory producer and sends it. sendRequest records the
 * template id in effect and subscribes the shared listener to that request's event key. The
 * listener converts each response message into an APXInboxMessage, then passes on either the whole
 * list or the single message matching the recorded template id. A send with no network, a request
 * exception or a conversion error calls both listener methods with null.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.ApxInAppExtras;
import com.melrerel.internal.inapp.model.InAppInboxCallback;
import com.melrerel.internal.inapp.model.InAppInboxResponse;
import com.melrerel.internal.inapp.model.InAppMessage;
import com.melrerel.internal.inapp.model.InAppMessageExtras;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

public class InAppInboxEventService {

	private final Logger devLog = LoggerFactory.getDevLogger();
	/**
	 * Key for inapp template html
	 */
	public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";

	/**
	 * about:blank const
	 */
	public static final String ABOUT_BLANK = "about:blank";

	private Logger log = LoggerFactory.getLogger();

	/**
	 * Replaced by the context of each trigger call.
	 */
	private Context context;
	SSLSocketFactory sslSocketFactory;
	NetworkManager networkManager;
	NetworkRequestFactoryProducer networkRequestProducer;
	EventBus eventBus;
	DeviceManager deviceManager;
	/**
	 * -1 means deliver all messages. Any other value selects the single message with that template
	 * id. Each request records the value in effect when it was sent, and its response is matched
	 * against that recorded value.
	 */
	private int templateId = -1;
	/**
	 * Maps each request's event key to the template id recorded for it; an entry is removed when
	 * that request's response or exception arrives.
	 */
	private final Map<String, Integer> requestTemplateIds = new ConcurrentHashMap<String, Integer>();

	public InAppInboxEventService(Context context, DeviceManager deviceManager, EventBus eventBus,
			NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer,
			SSLSocketFactory sslSocketFactory) {
		this.context = context;
		this.eventBus = eventBus;
		this.networkManager = networkManager;
		this.networkRequestProducer = networkRequestProducer;
		this.sslSocketFactory = sslSocketFactory;
		this.deviceManager = deviceManager;

	}

	public void triggerInAppInboxEvent(Context ctx, String eventKey, int templateId) {
		// The field is overwritten on every call, but sendRequest copies it for this request, so a
		// later call does not change how an earlier response is filtered.
		this.templateId = templateId;
		this.context = ctx;
		com.melrerel.internal.inapp.api.command.InApp inApp = new com.melrerel.internal.inapp.api.command.InApp(eventKey);
		inApp.context = ctx;

		// The command's attribute map is the one extended below with the user, device and alias
		// entries.
		HashMap<String, String> deviceInfoMap = inApp.getDmcMapAttributes();
		String tenantId = SharedPreferenceUtil.getInstance(context).getTenantId("");
		String applicationId = SharedPreferenceUtil.getInstance(context).getAppId("");

		// The app id is checked first. When either id is null or empty, only an error is logged:
		// nothing is sent and no listener method is called.
		if (applicationId == null || applicationId.equals("")) {
			devLog.e("Null app id received. Please check config file");
		}else if (tenantId == null || tenantId.equals("")) {

			devLog.e("Null tenant id received. Please check config file");

		} else {
			Map<String, String> dmcDeviceInfo = SharedPreferenceUtil.getInstance(context).getDMCDeviceInfoMapfromSP();
			deviceInfoMap.put("user_id", SharedPreferenceUtil.getInstance(ctx).getDmcID());
			// device_id is added only when a non-empty hashed UDID is stored.
			if (dmcDeviceInfo.containsKey("UDIDHashed")
					&& !"".equals(dmcDeviceInfo.get("UDIDHashed"))) {
				deviceInfoMap.put("device_id",
						dmcDeviceInfo.get("UDIDHashed"));
			}

			//if a stored alias exists, send it; an alias set on the SDK instance takes precedence
			if (dmcDeviceInfo.containsKey("alias")
					&& !dmcDeviceInfo.get("alias").equalsIgnoreCase("")) {
				String aliasStored = dmcDeviceInfo.get("alias");
				// The SDK alias replaces the stored one only when a stored alias exists; with no
				// stored alias, no alias entry is added even if the instance has one.
				if(Melrerel.instance() != null && Melrerel.instance().getAlias() != null && !Melrerel.instance().getAlias().isEmpty()) {
					aliasStored = Melrerel.instance().getAlias();
				}
				deviceInfoMap.put("alias", aliasStored);
			}

			NetworkRequestFactory networkRequestFactory = networkRequestProducer
					.getNetworkRequestFactory(inApp);
			NetworkRequest deviceInfoRequest = networkRequestFactory.createNetworkRequest(inApp);
			// With no network the failure is printed and both listener methods receive null.
			try {
				sendRequest(deviceInfoRequest);
			} catch (NoNetworkException e) {
				e.printStackTrace();
				if(InAppInboxCallback.getInAppInboxListener() != null) {
					InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
					InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
				}
			}
		}
	}

	private void sendRequest(NetworkRequest request) throws NoNetworkException {

		// The returned request id is turned into the event-bus key on which this request's
		// response or exception is published.
		long requestId =networkManager.sendRequest(request, null, sslSocketFactory);
		String requestEventKey = NetworkManager.EventKeyBuilder.getKey(requestId);
		// The template id is stored under the same key that the listener receives, so onEvent can
		// look it up.
		requestTemplateIds.put(requestEventKey, templateId);
		eventBus.subscribe(onRequestSuccess, requestEventKey, NetworkResponse.class);

	}

	/**
	 * One listener instance serves all requests; the event key tells it which request an event
	 * belongs to.
	 */
	private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {

		@Override
		public void onEvent(String key, NetworkResponse event) {
			// Unsubscribing first means each subscription fires once for its key.
			eventBus.unsubscribe(this, key);
			Integer requestTemplateId = requestTemplateIds.remove(key);
			// Falls back to the current field when no template id was recorded for the key.
			// Example: after a call with 12 and then one with -1, the first response still looks
			// for template 12, and the second delivers the full list.
			int templateId = requestTemplateId != null ? requestTemplateId : InAppInboxEventService.this.templateId;
			try {
				// Parse the body into a response object
				InAppInboxResponse inAppResponse = new Gson().fromJson(event.getBody(), InAppInboxResponse.class);
				// When Gson yields null, as it does for an empty body, neither listener method is
				// called.
				if (inAppResponse != null) {
					List<APXInboxMessage> inAppRichMessagesList = new ArrayList<APXInboxMessage>(
							inAppResponse.getMessages().size());
					for (int i = 0; i < inAppResponse.getMessages().size(); i++) {
						List<ApxInAppExtras> inAppExtrasList= new ArrayList<ApxInAppExtras>();
						APXInboxMessage inAppRichMessageObj = new APXInboxMessage();
						inAppRichMessageObj.setEventId(inAppResponse.getEvent_id());
						inAppRichMessageObj.setTemplateId(inAppResponse.getMessages().get(i).getTemplate_id());
						inAppRichMessageObj.setContent(inAppResponse.getMessages().get(i).getContent());
						inAppRichMessageObj.setSubject(inAppResponse.getMessages().get(i).getSubject());
						inAppRichMessageObj.setSummary(inAppResponse.getMessages().get(i).getSummary());
						inAppRichMessageObj.setIconUrl(inAppResponse.getMessages().get(i).getIcon_url());
						inAppRichMessageObj.setNativeInApp(inAppResponse.getMessages().get(i).isNative());
						if(inAppResponse.getMessages().get(i).getSent_ts() != null){
							// Sent and expiry timestamps are read as epoch milliseconds; a missing
							// timestamp leaves the date null.
							inAppRichMessageObj.setSentDate(new Date(inAppResponse.getMessages().get(i).getSent_ts()));
						}
						else {
							inAppRichMessageObj.setSentDate(null);
						}
						if(inAppResponse.getMessages().get(i).getExpire_ts() != null){
							inAppRichMessageObj.setExpirationDate(new Date(inAppResponse.getMessages().get(i).getExpire_ts()));
						}else {
							inAppRichMessageObj.setExpirationDate(null);
						}
						inAppRichMessageObj.setStatus(inAppResponse.getMessages().get(i).getStatus());


						// Extras are copied one by one. A null extras list throws, and the catch
						// below then hands null to both listener methods.
						for(int j=0;j<inAppResponse.getMessages().get(i).getExtras().size();j++){
							ApxInAppExtras inAppExtras = new ApxInAppExtras();
							inAppExtras.setName(inAppResponse.getMessages().get(i).getExtras().get(j).getName());
							inAppExtras.setValue(inAppResponse.getMessages().get(i).getExtras().get(j).getValue());

							inAppExtrasList.add(inAppExtras);
						}


						inAppRichMessageObj.setExtras(inAppExtrasList);
						inAppRichMessagesList.add(inAppRichMessageObj);
					}
					// Only the first message with a matching template id is used. For example,
					// templateId 7 against ids [3,7,7] selects index 1 because the loop breaks
					// there.
					boolean isMessageByTIDFound = false;
					int listIndex = -1;
					if(inAppRichMessagesList != null) {

						if(templateId != -1) {
							for(int i=0; i<inAppRichMessagesList.size(); i++) {
								if(templateId == inAppRichMessagesList.get(i).getTemplateId()) {
									isMessageByTIDFound = true;
									listIndex = i;
									break;
								} else {
									isMessageByTIDFound = false;
									listIndex = -1;
								}
							}
							if(isMessageByTIDFound && listIndex != -1) {
								if (InAppInboxCallback.getInAppInboxListener() != null) {
									InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(inAppRichMessagesList.get(listIndex));
								}
							} else {
								// When no message matches, onInAppInboxMessage receives null and
								// onInAppInboxMessages is not called.
								if (InAppInboxCallback.getInAppInboxListener() != null) {
									InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
								}
							}
						} else {
							// With templateId -1, the whole converted list goes to
							// onInAppInboxMessages, even when it is empty, and onInAppInboxMessage
							// is not called.
							if (InAppInboxCallback.getInAppInboxListener() != null) {
								InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(inAppRichMessagesList);
							}
						}

					} else {
						if(InAppInboxCallback.getInAppInboxListener() != null) {
							InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
							InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if(InAppInboxCallback.getInAppInboxListener() != null) {
					InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
					InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
				}
			}
		}

		@Override
		public void onException(String key, Exception exception) {
			eventBus.unsubscribe(this, key);
			// The recorded template id is discarded so that the map holds no entry for a finished
			// request.
			requestTemplateIds.remove(key);
			devLog.d("get device info for DMC failed",exception.getMessage());
			devLog.e(exception,"Get device info failed");

			if(InAppInboxCallback.getInAppInboxListener() != null) {
				InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
				InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
			}
		}
	};

}
