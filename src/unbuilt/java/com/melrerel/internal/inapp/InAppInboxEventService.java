/*
 * Fetches inbox messages for a named event and hands them to the listener registered in
 * InAppInboxCallback. triggerInAppInboxEvent reads the app id, tenant id and optional user fields
 * from SharedPreferenceUtil and builds a request through the factory producer. sendRequest then
 * sends it through NetworkManager and subscribes one shared EventListener on the EventBus under
 * the request's key. Each call's template id is kept per request key in requestTemplateIds, so the
 * listener can deliver either one matching message or the whole list once the response arrives.
 * The body is parsed with Gson and copied into APXInboxMessage and ApxInAppExtras objects; a
 * missing network, a failed request or a mapping error reaches the listener as null.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.ApxInAppExtras;
import com.melrerel.internal.inapp.model.InAppInboxCallback;
import com.melrerel.internal.inapp.model.InAppInboxResponse;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.ui.InAppStatistics2;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

/**
 * Requests inbox messages for an event and passes them to the listener in InAppInboxCallback.
 * templateId decides whether one matching message or the whole list is delivered.
 */
public class InAppInboxEventService {
    /**
     * Replaced by the appContext of each triggerInAppInboxEvent call, and read there for the
     * SharedPreferenceUtil lookups.
     */
    private Context context;
    private final Logger devLog;
    public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";
    public static final String ABOUT_BLANK = "about:blank";
    private Logger log;
    SSLSocketFactory sslSocketFactory;
    NetworkManager networkManager;
    NetworkRequestFactoryProducer networkRequestProducer;
    EventBus eventBus;
    DeviceManager deviceManager;
    /**
     * -1 means no template filter, so the listener receives the whole list through
     * onInAppInboxMessages.
     */
    private int templateId = -1;
    /**
     * Maps each request key from sendRequest to the templateId in force when that request was
     * sent. The entry is removed when the response or the exception for that key arrives.
     * ConcurrentHashMap lets puts and removes for different requests proceed without outside
     * locking.
     */
    private final Map<String, Integer> requestTemplateIds = new ConcurrentHashMap<>();

    /**
     * Only stores its collaborators; nothing is sent until triggerInAppInboxEvent is called.
     */
    public InAppInboxEventService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        this.devLog = LoggerFactory.getDevLogger();
        this.log = LoggerFactory.getLogger();
        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
        this.deviceManager = deviceManager;
    }


    /**
     * The result arrives later through onRequestSuccess or onException, not as a return value. A
     * templateId other than -1 asks for the first message with that template id.
     */
    public void triggerInAppInboxEvent(Context appContext, String eventName, int templateId) {
        // Stored on the instance and recorded per request in sendRequest, so each response is
        // matched against the filter of the call that sent it.
        this.templateId = templateId;
        this.context = appContext;
        // The InApp command carries the event name and context, and its attribute map is fetched
        // once and then filled with the user fields below.
        InApp inApp = new InApp(eventName);
        inApp.context = appContext;
        HashMap<String, Object> payload = inApp.getDmcMapAttributes();
        String tenantId = SharedPreferenceUtil.getInstance(context).getTenantId("");
        String appId = SharedPreferenceUtil.getInstance(context).getAppId("");
        // A missing app id or tenant id ends the call before any request is made, and the inbox
        // listener is never called.
        if (appId == null || appId.isEmpty()) {
            devLog.e("Null app id received. Please check config file");
            return;
        } else if (tenantId == null || tenantId.isEmpty()) {
            devLog.e("Null tenant id received. Please check config file");
            return;
        } else {
            Map<String, String> deviceInfo = SharedPreferenceUtil.getInstance(context).getAll();
            // A field is added only when its key is present and its value is not the empty string,
            // so absent keys leave that payload entry unset.
            if (deviceInfo.containsKey("dmcUserId") && !"".equals(deviceInfo.get("dmcUserId"))) {
                // The stored dmcUserId goes through InAppStatistics2.convertUserId before it is
                // sent.
                payload.put("user_id", InAppStatistics2.convertUserId(deviceInfo.get("dmcUserId")));
            }
            if (deviceInfo.containsKey("UDIDHashed") && !"".equals(deviceInfo.get("UDIDHashed"))) {
                payload.put("device_id", deviceInfo.get("UDIDHashed"));
            }
            if (deviceInfo.containsKey("alias") && !deviceInfo.get("alias").equalsIgnoreCase("")) {
                String alias = deviceInfo.get("alias");
                // A non-empty alias from the Melrerel instance takes precedence, but only when a
                // non-empty stored alias exists.
                if (Melrerel.instance() != null && Melrerel.instance().getAlias() != null && !Melrerel.instance().getAlias().isEmpty()) {
                    alias = Melrerel.instance().getAlias();
                }
                payload.put("alias", alias);
            }

            // The producer picks a factory for this InApp, and that factory builds the request
            // from the same object.
            NetworkRequest networkRequest = this.networkRequestProducer.getNetworkRequestFactory(inApp).createNetworkRequest(inApp);

            try {
                sendRequest(networkRequest);
            } catch (NoNetworkException e) {
                e.printStackTrace();
                if (InAppInboxCallback.getInAppInboxListener() != null) {
                    InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
                    InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
                }
            }
        }
    }

    /**
     * The order matters: the key is taken from the send result, the template id is stored under
     * it, and only then is the listener subscribed, so onRequestSuccess finds the entry when the
     * event for that key is published.
     */
    private void sendRequest(NetworkRequest networkRequest) throws NoNetworkException {
        String requestKey = NetworkManager.NetworkResponseKeys.keyFor(networkManager.sendRequest(networkRequest, null, sslSocketFactory));
        requestTemplateIds.put(requestKey, templateId);
        eventBus.subscribe(onRequestSuccess, requestKey, NetworkResponse.class);
    }

    /**
     * One listener object serves every request. The notifier string it receives is the request
     * key, which selects both the template id and the subscription to drop.
     */
    private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String notifier, NetworkResponse response) {
            // Unsubscribe first, so each request key is handled at most once even if mapping below
            // throws.
            eventBus.unsubscribe(this, notifier);
            Integer requestTemplateId = requestTemplateIds.remove(notifier);
            // Falls back to the latest stored templateId only when no entry exists. For example, a
            // call with templateId 5 followed by a call with -1 before the first response leaves 5
            // recorded under the first key, so the first response is still filtered by 5.
            final int templateId = requestTemplateId != null ? requestTemplateId : InAppInboxEventService.this.templateId;
            try {
                Gson gson = new Gson();
                InAppInboxResponse inboxResponse = gson.fromJson(response.getBody(), InAppInboxResponse.class);
                // Gson returns null for an empty body. Returning here means the listener is not
                // called at all.
                if (inboxResponse == null) return;
                // A null messages list throws here, and the catch block then sends null to both
                // callbacks.
                List<APXInboxMessage> inAppList = new ArrayList<>(inboxResponse.getMessages().size());
                List<ApxInAppExtras> inAppExtras = null;
                for (int i = 0; i < inboxResponse.getMessages().size(); i++) {
                    // A fresh list for each message, so messages never share one extras list.
                    inAppExtras = new ArrayList<>();
                    APXInboxMessage apxInAppMessage = new APXInboxMessage();
                    // Every message gets the event id of the whole response, while its other
                    // fields come from its own entry.
                    apxInAppMessage.setEventId(inboxResponse.getEvent_id());
                    apxInAppMessage.setTemplateId(inboxResponse.getMessages().get(i).getTemplate_id());
                    apxInAppMessage.setContent(inboxResponse.getMessages().get(i).getContent());
                    apxInAppMessage.setSubject(inboxResponse.getMessages().get(i).getSubject());
                    apxInAppMessage.setSummary(inboxResponse.getMessages().get(i).getSummary());
                    apxInAppMessage.setIconUrl(inboxResponse.getMessages().get(i).getIcon_url());
                    // The timestamps are passed to Date(long) as epoch milliseconds. For example,
                    // 0 becomes the epoch start. A null timestamp leaves the date null.
                    if (inboxResponse.getMessages().get(i).getSent_ts() != null)
                        apxInAppMessage.setSentDate(new Date(inboxResponse.getMessages().get(i).getSent_ts()));
                    else
                        apxInAppMessage.setSentDate(null);
                    if (inboxResponse.getMessages().get(i).getExpire_ts() != null)
                        apxInAppMessage.setExpirationDate(new Date(inboxResponse.getMessages().get(i).getExpire_ts()));
                    else
                        apxInAppMessage.setExpirationDate(null);
                    apxInAppMessage.setStatus(inboxResponse.getMessages().get(i).getStatus());

                    // Each extra is copied by name and value into a new ApxInAppExtras. A null
                    // extras list throws and ends in the catch block.
                    for (int j = 0; j < inboxResponse.getMessages().get(i).getExtras().size(); j++) {
                        ApxInAppExtras inAppExtra = new ApxInAppExtras();
                        inAppExtra.setName(inboxResponse.getMessages().get(i).getExtras().get(j).getName());
                        inAppExtra.setValue(inboxResponse.getMessages().get(i).getExtras().get(j).getValue());
                        inAppExtras.add(inAppExtra);
                    }
                    apxInAppMessage.setExtras(inAppExtras);
                    inAppList.add(apxInAppMessage);
                }
                boolean isMatchTemplate = false;
                int matchTemplate = -1;
                if (inAppList != null) {
                    // The first message whose template id equals templateId is delivered through
                    // onInAppInboxMessage. If none matches, onInAppInboxMessage(null) is called
                    // instead.
                    if (templateId != -1) {
                        // For example, templateId 7 with template ids 3, 7, 7 stops at index 1, so
                        // only the first 7 is delivered. An empty list skips the loop and leaves
                        // isMatchTemplate false.
                        for (int i = 0; i < inAppList.size(); i++) {
                            if (templateId == inAppList.get(i).getTemplateId()) {
                                isMatchTemplate = true;
                                matchTemplate = i;
                                break;
                            } else {
                                isMatchTemplate = false;
                                matchTemplate = -1;
                            }
                        }
                        if (!isMatchTemplate || matchTemplate == -1) {
                            // getInAppInboxListener is read again before each callback, so a
                            // listener cleared before the response arrives receives nothing.
                            if (InAppInboxCallback.getInAppInboxListener() != null)
                                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
                            return;
                        } else {
                            if (InAppInboxCallback.getInAppInboxListener() != null)
                                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(inAppList.get(matchTemplate));
                        }
                    } else {
                        // Without a filter, an empty response list is still delivered as an empty
                        // list, not as null, and messages of every template id are included.
                        if (InAppInboxCallback.getInAppInboxListener() != null)
                            InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(inAppList);
                    }
                } else {
                    if (InAppInboxCallback.getInAppInboxListener() != null) {
                        InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
                        InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (InAppInboxCallback.getInAppInboxListener() != null) {
                    InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
                    InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
                }
            }

        }

        @Override
        public void onException(String notifier, Exception exception) {
            // Removing both the subscription and the map entry here keeps failed requests from
            // leaving keys behind in requestTemplateIds.
            eventBus.unsubscribe(this, notifier);
            requestTemplateIds.remove(notifier);
            devLog.d("get device info for DMC failed", exception.getMessage());
            devLog.e(exception, "Get device info failed");
            // On request failure, both callbacks receive null, so a listener waiting on either one
            // is released.
            if (InAppInboxCallback.getInAppInboxListener() != null) {
                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
            }
        }
    };
}
