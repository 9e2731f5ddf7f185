/*
 * Fetches in-app messages for a trigger key and shows them one at a time in a WebView, as a
 * full-screen dialog, a modal dialog or a banner window. triggerInAppEvent fills the request
 * attributes and sendRequest subscribes onRequestSuccess to the response, which parses it with
 * Gson into the inAppResponseMessagesList queue and shows the head after its delay. Every way a
 * message ends (close button, back key, timeout, load error, tapped link) goes through
 * dismissModalDialog or dismissBanner and then reportInappEvents. That method sends a statistics
 * event and calls the listener from
 * InAppMessageDismissalCallback.getInAppMessageDismissalListener(). The listener registered in
 * addInAppMessageDismissalCallback then either shows the next queued message or drops the rest.
 * The queue, modalDialog, the timers and the display and dismissal timestamps are shared fields,
 * touched from the main thread and from Timer threads.
 */
package com.melrerel.internal.inapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.inapp.model.InAppMessage;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.inapp.model.InAppMessageResponse;
import com.melrerel.internal.inapp.model.Location;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.ui.InAppStatistics2;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocketFactory;

public class InAppEventService
{

	/**
	 * Collaborators set once by the constructor: the network manager and SSL socket factory send
	 * the request, the event bus delivers its NetworkResponse, and the request producer picks the
	 * factory for each InApp.
	 */
	EventBus eventBus;
	NetworkManager networkManager;
	NetworkRequestFactoryProducer networkRequestProducer;
	SSLSocketFactory sslSocketFactory;
	DeviceManager deviceManager;

	private Logger log = LoggerFactory.getLogger();
	private final Logger devLog = LoggerFactory.getDevLogger();
	/**
	 * Replaced on every triggerInAppEvent call. showInAppMessages casts it to Activity inside its
	 * posted runnables, so the context given to the last trigger must be an Activity by the time a
	 * message is displayed.
	 */
	private Context context;

	/**
	 * Values compared with InAppMessage.getType() in showInAppMessages; any other type is reported
	 * to the dismissal listener as not shown, so the queue moves on.
	 */
	private final int FULLSCREEN_TYPE_INAPP = 0;
	private final int BANNER_TYPE_INAPP = 1;
	private final int MODAL_TYPE_INAPP = 2;

	/**
	 * Values compared with Location.getPosition() for banners. Only the top position adds the
	 * status bar height to the window and to the content's top margin.
	 */
	private final int BANNER_POSITION_TOP = 0;
	private final int BANNER_POSITION_BOTTOM = 1;

	public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";
	public static final String TEMPLATE_ID = "html_encoded_string#landing_page_template_id";
	public static final String DISMISSAL_TIME = "html_encoded_string#landing_page_dismissal_time";
	public static final String EVENT_ID = "html_encoded_string#landing_page_eventId";
	/**
	 * onPageFinished ignores a finish for this URL, so the progress bar stays up and the WebView
	 * stays hidden until real content has loaded.
	 */
	public static final String ABOUT_BLANK = "about:blank";

	/**
	 * The one modal or full-screen dialog this service holds. Each showModalTypeDialog call
	 * overwrites it, and dismissModalDialog and the back-key listener act on whatever it points to
	 * at that moment.
	 */
	AlertDialog modalDialog;
	/**
	 * Auto-dismiss timers, created only when display_seconds is not zero. Their tasks run on the
	 * Timer's own background thread, not on the main thread, and each dismissal cancels the
	 * matching timer.
	 */
	Timer timerModal;
	Timer timerBanner;
	
	/**
	 * Timestamps from InAppStatistics2.currentTime(). The display time is set when a message is
	 * built and the dismissal time when it is dismissed; InAppStatistics2.duration of the pair is
	 * the show time sent with each dismissal or action event.
	 */
	private Long displayTimeModal;
	private Long dismissalTimeModal;
	private Long displayTimeBanner;
	private Long dismissalTimeBanner;


	private final String DEEPLINK = "deepLink";
	private final String DISMISS = "dismiss";
	private final String CUSTOM = "custom";
	private final String APP_STORE= "appStore";
	private final String LANDING_PAGE = "landingPage";
	private final String APX_ACTION = "apxAction";
	
	/**
	 * Written by every link-action branch just before its entries are read; it holds the last
	 * query that splitQuery parsed.
	 */
	private Map<String, List<String>> queryPairs;
	private final String APX_DEEPLINK_STRING = "apx://deeplink?link=";
	private final String APX_CUSTOM_DEEPLINK_STRING = "apx://custom?link=";

	private final String APX_INBOX_DEEPLINK_STRING = "apx://inbox?message_id=";

	/**
	 * Actions for the intents that carry the apx URIs. If no activity in the host app handles an
	 * action, startActivity throws ActivityNotFoundException, the branch's catch prints it, and
	 * the action's statistics report that follows is skipped.
	 */
	private final String APX_LAUNCH_DEEPLINK_ACTION = "com.melrerel.VIEW_DEEPLINK";
	private final String APX_LAUNCH_CUSTOM_ACTION = "com.melrerel.VIEW_CUSTOM_LINKS";
	private final String APX_LAUNCH_INBOX_ACTION = "com.melrerel.VIEW_INBOX";
	
	/**
	 * Replaced by every addInAppMessageDismissalCallback call, which happens each time a new batch
	 * starts showing.
	 */
	private InAppMessageDismissalCallback inAppMessageDismissalCallback;
	
	/**
	 * Queue of the current batch, with the head being the message on screen or waiting for its
	 * delay. While it is non-empty, onRequestSuccess rejects new batches; the dismissal listener
	 * removes entries and empties it.
	 */
	private List<InAppMessage> inAppResponseMessagesList;
	private InAppMessageResponse inAppResponse;
	
	
	// constructor
	public InAppEventService(Context context,DeviceManager deviceManage,EventBus aEventBus, NetworkManager aNetworkManager,
			NetworkRequestFactoryProducer aNetworkRequestProducer,SSLSocketFactory aSslSocketFactory)
	{
		// Only stores the collaborators; no request is made until triggerInAppEvent is called.
		this.context = context;
		eventBus = aEventBus;
		networkManager = aNetworkManager;
		networkRequestProducer = aNetworkRequestProducer;
		sslSocketFactory = aSslSocketFactory;	
		deviceManager=deviceManage;
	}

	/**
	 * Builds an InApp request for the given key, adds the user, device and alias attributes, and
	 * sends it. It returns without sending when the app id or tenant id is missing.
	 */
	public void triggerInAppEvent(Context context, String DMCKey)
	{
		this.context = context;
		InApp inApp= new InApp(DMCKey);
		inApp.context = context;
		// The attributes are added to this map before the network request is created from inApp
		// below.
		HashMap dmcMapAttributes=inApp.getDmcMapAttributes();
		String tenantId=SharedPreferenceUtil.getInstance(context).getTenantId("");
		String appId=SharedPreferenceUtil.getInstance(context).getAppId("");

		// A missing app id or tenant id stops here, with only a developer log entry and no request
		// sent.
		if (appId==null || appId.isEmpty())
		{
			devLog.e("Null app id received. Please check config file");
			return;
		}
		
		if (tenantId==null || tenantId.isEmpty())
		{
			devLog.e("Null tenant id received. Please check config file");
			return;
		}
		
		// Each of the user id, hashed device id and alias is added only when its key is stored
		// with a non-empty value. The user id is sent in the form returned by
		// InAppStatistics2.formatUserId.
		Map<String, String> map = SharedPreferenceUtil.getInstance(context).getDeviceInfo();
		if(map.containsKey("dmcUserId"))
		{
			String deviceUserId = map.get("dmcUserId");

			if(!deviceUserId.equalsIgnoreCase(""))
			{
				dmcMapAttributes.put("user_id", InAppStatistics2.formatUserId(deviceUserId));
			}
		}
		
		if(map.containsKey("UDIDHashed"))
		{
			String deviceId = map.get("UDIDHashed");
			if(!deviceId.equalsIgnoreCase(""))
				dmcMapAttributes.put("device_id", map.get("UDIDHashed"));
		}
		
		if(map.containsKey("alias"))
		{
			String alias = map.get("alias");
			if(!alias.equalsIgnoreCase(""))
			{
				// The stored alias only decides whether an alias is sent. The value sent comes
				// from the running Melrerel instance when there is one.
				if(Melrerel.instance() != null)
					alias = Melrerel.instance().getAlias();
				dmcMapAttributes.put("alias", alias);
			}
		}
		
		// The producer picks the request factory that fits this InApp, and that factory builds the
		// request from it.
		NetworkRequest request = networkRequestProducer.getNetworkRequestFactory(inApp).createNetworkRequest(inApp);
		
		// With no network the exception is only printed. Nothing is retried or queued, so this
		// trigger shows nothing.
		try {
			sendRequest(request);
		} catch (NoNetworkException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the request and subscribes onRequestSuccess under the key derived from what
	 * networkManager.sendRequest returns, so the listener receives the NetworkResponse published
	 * for this request.
	 */
	private void sendRequest(NetworkRequest networkRequest) throws NoNetworkException
    {	
		String requestKey = NetworkManager.RequestKey.of(networkManager.sendRequest(networkRequest, null, sslSocketFactory));
    	eventBus.subscribe(onRequestSuccess, requestKey, NetworkResponse.class);
    }

	/**
	 * Shared listener for every request this service sends. It unsubscribes first, so each request
	 * key delivers at most once.
	 */
	private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>()
	{
		@Override
		public void onEvent(String key, NetworkResponse event)
		{
			
			eventBus.unsubscribe(this, key);
			
			try
			{
				// A body that Gson turns into null, or a response with no messages list, ends
				// handling silently and leaves the queue as it was.
				inAppResponse = new Gson().fromJson(event.getBody(), InAppMessageResponse.class);
				if(inAppResponse == null || inAppResponse.getMessages() == null)
					return;
				

				// An empty or absent queue means nothing is showing, so the new batch becomes the
				// queue. Each message is stamped with the response's event id and key, because
				// later statistics and link intents read them per message. With three messages,
				// all three are stamped and only the first is shown; the others wait for the
				// dismissal listener.
				if (inAppResponseMessagesList == null || inAppResponseMessagesList.isEmpty())
				{
					inAppResponseMessagesList = inAppResponse.getMessages();
					if (!inAppResponseMessagesList.isEmpty())
					{
						
						for(int i=0;i<inAppResponseMessagesList.size();i++)
						{
							
							inAppResponseMessagesList.get(i).setEvent_id(inAppResponse.getEvent_id());
							inAppResponseMessagesList.get(i).setEvent_key(inAppResponse.getEvent_key());
						}
					
						inAppResponseMessagesList.get(0).setEvent_id(inAppResponse.getEvent_id());
						inAppResponseMessagesList.get(0).setEvent_key(inAppResponse.getEvent_key());
						
						// Registered before the first show, so the first dismissal already finds a
						// listener that advances this batch.
						addInAppMessageDismissalCallback();
						
						showInAppMessages(inAppResponseMessagesList.get(0).getTemplate_id(), inAppResponse.getEvent_id(), inAppResponseMessagesList.get(0));
					}
				}
				else
				{
					
					//another message is displaying, report the received messages as not displayed
					for(int i=0;i<inAppResponse.getMessages().size();i++)
					{						
						
						// inAppResponse has already been replaced by the rejected response at this
						// point; the queue still holds the earlier batch.
						Melrerel.instance().triggerStatistcs(context, InAppStatistics2.createEvent(inAppResponse.getMessages().get(i).getTemplate_id(),
								inAppResponse.getEvent_id(),
								"ia_message_not_displayed",
								null, 
								"other_message_displaying",null));
					}
				}

				
			}
			catch(Exception e)
			{
				// Any parsing or display error is only printed.
				e.printStackTrace();
			}
		}

		@Override
		public void onException(String key, Exception e)
		{
			// A failed request only unsubscribes and logs; the queue is not touched.
			eventBus.unsubscribe(this, key);

			devLog.d("get device info for DMC failed", e.getMessage());
			devLog.e(e, "Get device info failed");
		}
		
	};
	
	/**
	 * Removes every queued message whose template id matches, not just the first. The index steps
	 * back after each removal so the element that shifts into that slot is checked too. With ids
	 * [4, 4, 9] and templateId 4, index 0 is removed twice and [9] remains.
	 */
	private void removeElementFromMessages(int templateId)
	{
		
		devLog.d("  T","TemplateId received =  "+templateId);
		for (int i=0;i<inAppResponseMessagesList.size();i++)
		{
			devLog.d("  T","TemplateId''s in the list = "+inAppResponseMessagesList.get(i).getTemplate_id());
			if (templateId == inAppResponseMessagesList.get(i).getTemplate_id())
			{
				devLog.d("  T","TemplateId matches in the list ");
				inAppResponseMessagesList.remove(inAppResponseMessagesList.get(i));
				i--;

			}
		}
		
	}
	
	/**
	 * Chooses the display for one message by its type and posts it to the main looper after
	 * delay_seconds. Full-screen and modal both go to showModalTypeDialog, differing only in the
	 * isFullScreen flag; banners go to showInAppBanner.
	 */
	private void showInAppMessages(int template_id, String event_id,final InAppMessage inAppMessage)
	{
		devLog.d("  T","showInAppMessages size = "+inAppResponseMessagesList.size());

		
		final String htmlContent=inAppMessage.getContent();
		// The event key of the message, passed through to the deep-link and custom URIs as
		// event_trigger.
		final String triger=inAppMessage.getEvent_key();
		
		final String eventId = event_id;
		
		// Types 0 (full screen), 1 (banner) and 2 (modal) come from the response. Any other type,
		// or a banner position other than 0 or 1, or a banner that fails to show, shows nothing,
		// and the queue moves on to the next message.
		if (inAppMessage.getType()==FULLSCREEN_TYPE_INAPP)
		{
			devLog.d("  T","show full screen "+inAppResponseMessagesList.size());
			// Dialogs and windows must be created on the main thread, hence the post to the main
			// looper. The delay is delay_seconds times 1000; for example, 3 gives 3000 ms.
			Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (inAppMessage != null)
						showModalTypeDialog( (Activity) context, inAppMessage.getBehaviour(), (inAppMessage.getLocation()), inAppMessage.getContent(), inAppMessage.getTemplate_id(), eventId, true,triger);
				}

			}, inAppMessage.getBehaviour().getDelay_seconds() * 1000);
		}
		else
			if (inAppMessage.getType()==BANNER_TYPE_INAPP)
			{
				// Both banner positions build the same window; showInAppBanner is told the
				// position. An exception while building it, for example WindowManager refusing the
				// window because the activity has no window token yet, is caught and reported to
				// the listener as not from a link action, so the next queued message is tried.
				if (inAppMessage.getLocation().getPosition()==BANNER_POSITION_TOP)
				{
					devLog.d("  T","show banner top = "+inAppResponseMessagesList.size());
					Handler h = new Handler(Looper.getMainLooper());
					h.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								if (inAppMessage != null)
									showInAppBanner( (Activity) context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), htmlContent, inAppMessage.getLocation().getPosition(),inAppMessage.getTemplate_id(),eventId,triger);
							}
							catch (Exception e)
							{
								devLog.d("inAppCrash"+e.getMessage());
								if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
									InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId,false);
							}
						}

					}, inAppMessage.getBehaviour().getDelay_seconds() * 1000);
				}
				else
					if (inAppMessage.getLocation().getPosition()==BANNER_POSITION_BOTTOM)
					{
						devLog.d("  T","show banner bottom  = "+inAppResponseMessagesList.size());

						Handler h = new Handler(Looper.getMainLooper());
						h.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								if (inAppMessage != null)
									try {
										showInAppBanner( (Activity) context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), inAppMessage.getContent(), inAppMessage.getLocation().getPosition(),inAppMessage.getTemplate_id(),eventId,triger);
									}
									catch (Exception e)
									{
										devLog.d("inAppCrash"+e.getMessage());
										if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
											InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId,false);
									}
							}

						}, inAppMessage.getBehaviour().getDelay_seconds() * 1000);
					}
					else
						if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
							InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId,false);
			}
			else
		if (inAppMessage.getType()==MODAL_TYPE_INAPP)
		{
			devLog.d("  T","Show Modal size = "+inAppResponseMessagesList.size());
			Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (inAppMessage != null)
						showModalTypeDialog( (Activity) context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), inAppMessage.getContent(), inAppMessage.getTemplate_id(), eventId, false,triger);
				}

			}, inAppMessage.getBehaviour().getDelay_seconds() * 1000);
		}
		else
			if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
				InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId,false);
	}
	
	
	/**
	 * Registers the listener that advances the queue. A true flag comes from reportInappEvents for
	 * the link-action statistics (landing page, app store, deep link, custom); close, back,
	 * timeout, load errors and unknown types pass false. With queue [A, B, C], closing A removes
	 * it and shows B. Tapping a deep link in A removes A, reports B and C as not displayed and
	 * empties the queue.
	 */
	private void addInAppMessageDismissalCallback()
	{
		inAppMessageDismissalCallback = new InAppMessageDismissalCallback();
		inAppMessageDismissalCallback.addOnInAppMessageDismissalCallback(new InAppMessageDismissalCallback.onInAppMessageDismissalCallback() {
			@Override
			public void onInAppMessageDismissalCallback(int templateId, String eventId,boolean isDismissalFromDismissButton) {

				devLog.d("  T","onInAppMessageDismissalCallback size = "+inAppResponseMessagesList.size());
				
				if(isDismissalFromDismissButton)
				{
					// remove the dismissed message from the list
					removeElementFromMessages(templateId);

					
					//report the remaining messages as not displayed
					for(int i=0;i<inAppResponseMessagesList.size();i++)
					{						
						Melrerel.instance().triggerStatistcs(context, InAppStatistics2.createEvent(inAppResponseMessagesList.get(i).getTemplate_id(),
							inAppResponseMessagesList.get(i).getEvent_id(),
							"ia_message_not_displayed",
							null, 
							"session_interrupted_error",null));
					}
					
					// The message removed just before this may have been the last one, so the
					// queue is checked before it is cleared.
					if(isNotListEmpty())
						inAppResponseMessagesList.clear();
				}
				else if(isNotListEmpty())
				{
					// Both the removal and the next show depend on the queue still holding
					// entries. The new head is passed straight to showInAppMessages, which posts
					// it after its own delay.
					removeElementFromMessages(templateId);

					if(isNotListEmpty())
						showInAppMessages(templateId, eventId, inAppResponseMessagesList.get(0));
				}
			}
		});
		
	}

	/**
	 * True only when the queue exists and holds at least one message.
	 */
	private boolean isNotListEmpty()
	{
		if(inAppResponseMessagesList != null && !inAppResponseMessagesList.isEmpty() && inAppResponseMessagesList.size() > 0)
			return true;
		else
			return false;
			
	}
	
	/**
	 * Builds and shows one modal or full-screen dialog around a WebView that loads the message
	 * HTML. It records the display time and locks orientation; the close button, the back key, an
	 * optional timer, load errors and tapped links all end in dismissModalDialog. Width and height
	 * are percentages of the screen: a width of 80 on a 1080 px wide display gives 864 px. Full
	 * screen ignores the percentages and uses the whole display size.
	 */
	private void showModalTypeDialog(Activity activity, final InAppMessage.Behaviour behaviour, final Location location, final String html_encoded_string, final int templateId, final String eventId, boolean isFullScreen,final String triger)
	{
		
		final Activity currentActivity = activity;
		
		
		
		this.displayTimeModal = InAppStatistics2.currentTime();

		// Keeps the screen from rotating while the message is up; dismissModalDialog restores the
		// saved orientation.
		lockOrientationForAWhile(currentActivity);

		float width = (float) (location.getWidth() / 100.0) * getWidth(currentActivity);
		float height = (float) (location.getHeight() / 100.0) * getHeight(currentActivity);

	
		AlertDialog.Builder builder;
		
		if(isFullScreen){					
			builder = new AlertDialog.Builder(currentActivity, R.style.FullScreeenDialogTheme);
			width = getWidth(currentActivity); 
			height = getHeight(currentActivity);

		}
		else
			builder = new AlertDialog.Builder(currentActivity, R.style.ModalDialogTheme);
		




		LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_modal_type_inapp, null);

		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.melrerel_default_inbox_message_progress_bar);
		final WebView webView = (WebView) view.findViewById(R.id.melrerel_default_landing_page_webview);
		final ImageView closeDialogButton = (ImageView) view.findViewById(R.id.melrerel_default_landing_page_close_icon);

		devLog.d("Modal width = " + width);
		devLog.d("Modal height = " + height);

		// The progress bar shows until onPageFinished sees a URL other than about:blank, and only
		// then is the WebView made visible.
		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);

		builder.setTitle("");

		
		devLog.d("webview hidden");
				
		// JavaScript, DOM storage and script-opened windows are enabled, and caching is turned
		// off. The transparent background lets the transparent dialog window show around the HTML.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setDomStorageEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(View.LAYER_TYPE_NONE, null);
		webView.setBackgroundColor(Color.TRANSPARENT);

		// Alerts are confirmed at once and reported as handled, so script alert() calls show no
		// dialog and the script continues.
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress)
			{		
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,JsResult result)
			{
				result.confirm();
				return true;
			}
			
			
		});

		

		webView.setWebViewClient(new WebViewClient() {

			// Reports ia_message_displayed when a page starts. shouldOverrideUrlLoading always
			// returns true, so taps do not start new pages in this WebView, and this normally
			// fires for the loaded message HTML.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    super.onPageStarted(view, url, favicon);
			    
				Melrerel.instance().triggerStatistcs(currentActivity,InAppStatistics2.createEvent(templateId,
			    					eventId,
			    					"ia_message_displayed",
			    					null, 
			    					null,null));

			}
			
			// A load error closes the dialog and reports a dismissal with reason
			// content_load_error. The listener then receives false and the next queued message is
			// shown.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				devLog.d("  T","onReceivedError");
				dismissModalDialog(currentActivity,templateId,eventId, "content_load_error",null,true);
			}
			
			// The base class handles the SSL error first (the default WebViewClient cancels the
			// load), then the message is treated like any other load error.
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error)
			{
				super.onReceivedSslError(view, handler, error);
				devLog.d("  T","onReceivedSslError");
				dismissModalDialog(currentActivity,templateId,eventId, "content_load_error",null,true);
			}



			// Every URL the page tries to open is handled here, and returning true keeps the
			// WebView from navigating. The apxAction scheme is dispatched on the URI authority; an
			// apxAction URL with an empty or unknown authority does nothing and the dialog stays.
			// Any other scheme closes the dialog and opens the URL externally.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				
				//---- for dissmisal ----
				
				//apxAction://dismiss/
				
				//---- for landing page ----
				
				//	apxAction://landingPage/?link=http://www.yahoo.com&openInApp=0
				//apxAction://landingPage/?link=http://www.yahoo.com
			
				//---- for deep link page ----
				//apxAction://deeplink/?link=http://www.yahoo.com

				//---- for custom page ----
				//apxAction://custom/?link=http://www.yahoo.com
				
				//---- for app store page ----
				//apxAction://appStore/?link=http://www.yahoo.com
				
				Uri uri = Uri.parse(url);
				
				String protocol = uri.getScheme();
				String server = uri.getAuthority();
				String path = uri.getPath();
				String query = uri.getEncodedQuery();
				String link = uri.getQueryParameter("link");
				
				devLog.d("protocol = "+protocol);
				devLog.d("server = "+server);
				devLog.d("path = "+path);
				devLog.d("query = "+query);
				devLog.d("link = "+link);
				

				
				
				if( !TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase(APX_ACTION))
				{
					if( !TextUtils.isEmpty(server) )
					{
						if(server.equalsIgnoreCase(DISMISS))
						{
							// Closes with a reported ia_message_dismissal, so the listener
							// receives false and the queue advances.
							dismissModalDialog(currentActivity,templateId,eventId, "user_dismissed",null,true);
						}
						else if(server.equalsIgnoreCase(LANDING_PAGE))
						{
							// Link actions close the dialog without a dismissal report; the
							// action's own statistic, sent after the intent starts, calls the
							// listener with true and drops the rest of the queue. When the link is
							// empty no statistic is sent, so the listener is not called from this
							// branch.
							dismissModalDialog(currentActivity,templateId,eventId, "user_dismissed",null,false);							
							//landing page
							try
							{
								int openInAppValue = -1;
								String link_value = "";
								queryPairs = splitQuery(query);
								for (Map.Entry<String, List<String>> entry : queryPairs.entrySet())
								{
									devLog.d("   MAP Key = "+entry.getKey()+",    MAP Value = "+entry.getValue());
									if(!TextUtils.isEmpty(entry.getKey()))
									{
										if(entry.getKey().equalsIgnoreCase("openInApp"))
											openInAppValue = Integer.parseInt(entry.getValue().toString().replace("[", "").replace("]", ""));	
										
										
										if(entry.getKey().equalsIgnoreCase("link") )
											link_value = entry.getValue().toString().replace("[", "").replace("]", "");
									}

								}
								
								
								
								
								
								// Only openInApp=1 opens the link in the LandingPage activity; a
								// missing value (kept at -1) or any other number opens it in an
								// external app.
								if(openInAppValue == 1)//internal
								{
									if(!TextUtils.isEmpty(link_value))
									{
										
										// The internal landing page is reported before its
										// activity starts; the external case reports only after
										// startActivity returns.
										reportInappEvents(currentActivity,templateId,eventId, "ia_message_landing_page_internal", InAppStatistics2.duration(displayTimeModal,dismissalTimeModal), null,link_value);
										
										
										final Intent inApp = new Intent(currentActivity, LandingPage.class);
										inApp.setData(Uri.parse(link_value));
												
										inApp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
										currentActivity.startActivity(inApp);
									}
								}
								else//external
								{
									if(!TextUtils.isEmpty(link_value))
									{
										if ( !link_value.startsWith("http://") && !link_value.startsWith("https://"))
											link_value = "http://" + link_value;
										Intent i= new Intent(Intent.ACTION_VIEW, Uri.parse(link_value));
											context.startActivity(i);
										
										reportInappEvents(currentActivity,templateId,eventId, "ia_message_landing_page_external", InAppStatistics2.duration(displayTimeModal,dismissalTimeModal), null,link_value);
									}
								}
								
									
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							 catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if(server.equalsIgnoreCase(APP_STORE))
						{
							//app store
							dismissModalDialog(currentActivity,templateId,eventId, "user_dismissed",null,false);
							
							try
							{
								String link_value = "";
								queryPairs = splitQuery(query);
								for (Map.Entry<String, List<String>> entry : queryPairs.entrySet())
								{
									devLog.d("   MAP Key = "+entry.getKey()+",    MAP Value = "+entry.getValue());
									if(!TextUtils.isEmpty(entry.getKey()))
									{
										if(entry.getKey().equalsIgnoreCase("link") )
											link_value = entry.getValue().toString().replace("[", "").replace("]", "");
									}
								}
								
								
								if(!TextUtils.isEmpty(link_value))
								{
									
									// The link is used as a package name. The market scheme opens
									// a store app, and when no app handles it the
									// ActivityNotFoundException falls back to the store's web page
									// for the same package.
									devLog.d("AppStore : Hence Open the playstore for this packageName = "+link_value);
									try
									{
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+link_value)));
									}
									catch (ActivityNotFoundException anfe)
									{
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+link_value)));
									}
									
									
									reportInappEvents(currentActivity,templateId,eventId, "ia_message_app_store", InAppStatistics2.duration(displayTimeModal,dismissalTimeModal), null,link_value);
								}
								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							 catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						
						else if(server.equalsIgnoreCase(DEEPLINK))
						{
							//deeplink 
							dismissModalDialog(currentActivity,templateId,eventId, "user_dismissed",null,false);
							
							try
							{
								String link_value = "";
								queryPairs = splitQuery(query);
								for (Map.Entry<String, List<String>> entry : queryPairs.entrySet())
								{
									devLog.d("   MAP Key = "+entry.getKey()+",    MAP Value = "+entry.getValue());
									if(!TextUtils.isEmpty(entry.getKey()))
									{
										if(entry.getKey().equalsIgnoreCase("link") )
											link_value = entry.getValue().toString().replace("[", "").replace("]", "");
									}
								}
								
								
								if(!TextUtils.isEmpty(link_value))
								{
									
									devLog.d("DEEPLINK : Hence pass the link to client App = "+link_value);
									
									// The intent carries the apx deep-link URI as data, and the
									// flags let it start from a non-activity context and bring an
									// existing instance forward.
									final Intent openApplicationIntentDeepLink = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING+Uri.encode(link_value, ":/?=@")+"&message_id="+templateId+"&event_trigger="+triger));
									if (openApplicationIntentDeepLink != null)
									{
										openApplicationIntentDeepLink.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(openApplicationIntentDeepLink);
								
									}
									else
									{
										devLog.d("Push launch intent is null");
									}
									
									reportInappEvents(currentActivity,templateId,eventId, "ia_message_deep_link", InAppStatistics2.duration(displayTimeModal,dismissalTimeModal), null,link_value);
									
								}
								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							 catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						else if(server.equalsIgnoreCase(CUSTOM))
						{
							//custom
							dismissModalDialog(currentActivity,templateId,eventId, "user_dismissed",null,false);

							try
							{
								String link_value = "";
								queryPairs = splitQuery(query);
								for (Map.Entry<String, List<String>> entry : queryPairs.entrySet())
								{
									devLog.d("   MAP Key = "+entry.getKey()+",    MAP Value = "+entry.getValue());
									if(!TextUtils.isEmpty(entry.getKey()))
									{
										if(entry.getKey().equalsIgnoreCase("link") )
											link_value = entry.getValue().toString().replace("[", "").replace("]", "");
									}
								}
								
								if(!TextUtils.isEmpty(link_value))
								{
									
									devLog.d("CUSTOM : Hence pass the link to client App = "+link_value);
									
									final Intent openApplicationIntentCustom = new Intent(APX_LAUNCH_CUSTOM_ACTION, Uri.parse(APX_CUSTOM_DEEPLINK_STRING+Uri.encode(link_value, ":/?=@")+"&message_id="+templateId+"&event_trigger="+triger));
									if (openApplicationIntentCustom != null)
									{
										openApplicationIntentCustom.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(openApplicationIntentCustom);
										
									}
									else
									{
										devLog.d("Push launch intent is null");
									}
									
									reportInappEvents(currentActivity,templateId,eventId, "ia_message_custom_action", InAppStatistics2.duration(displayTimeModal,dismissalTimeModal), null,link_value);
								}
								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							 catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				else
				{
					// A URL outside the apxAction scheme closes the dialog without a dismissal
					// report and is reported as an external landing page, so the listener gets
					// true and the rest of the queue is dropped.
					dismissModalDialog(currentActivity,templateId,eventId, "user_dismissed",null,false);
					
					//landing page  external
					reportInappEvents(currentActivity,templateId,eventId, "ia_message_landing_page_external", InAppStatistics2.duration(displayTimeModal,dismissalTimeModal), null,url);
					final Intent inApp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					currentActivity.startActivity(inApp);
				}

				return true;
			}
			
			// Reveals the WebView once a page other than about:blank finishes loading.
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				if (!ABOUT_BLANK.equals(url))
				{
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
				
				devLog.d("page loaded, show webview",url);
			
			}
		});
		
		
		// The close icon dismisses with a report, which reaches the listener as false, so the next
		// queued message is shown.
		closeDialogButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{		
				dismissModalDialog(currentActivity,templateId,eventId, "user_dismissed",null,true);

			}

		});

		

		
		// The HTML is base64-encoded and loaded with the base64 encoding, so characters such as #
		// and % need no escaping. getBytes uses the platform default charset, which on Android is
		// UTF-8, matching the declared charset.
		String encodeBody64 = Base64.encodeToString(html_encoded_string.getBytes(), Base64.NO_PADDING);
		webView.loadData(encodeBody64, "text/html; charset=utf-8", "base64");

		builder.setView(view);
		// The dialog is made non-cancelable below, so the back key would not close it on its own.
		// This listener closes it with a reported dismissal while it is showing.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode,
		            KeyEvent event) {

		        if (keyCode == KeyEvent.KEYCODE_BACK && (modalDialog!=null && modalDialog.isShowing())) {
		        	dismissModalDialog(currentActivity,templateId,eventId, "user_dismissed",null,true);
		        	return true;
		        }
		        return false;
		    }
		});

		// The size is applied after show(), once the dialog window exists. Any failure while
		// creating or showing it is only printed.
		try {
			modalDialog = builder.create();			
			modalDialog.setCancelable(false);
			modalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			modalDialog.show();

			modalDialog.getWindow().setLayout((int) width, (int) height);
			modalDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
		
			// A display_seconds of 0 keeps the message until the user or an error ends it.
			// Otherwise a timer dismisses it with timeout_expiration after display_seconds times
			// 1000 ms, for example 5000 ms for 5. The task runs on the Timer thread.
			if (behaviour.getDisplay_seconds() != 0)
			{
				timerModal = new Timer();
				timerModal.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						dismissModalDialog(currentActivity,templateId,eventId, "timeout_expiration",null,true);
					}
				}, (long)(behaviour.getDisplay_seconds() * 1000));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Ends the current modal: it records the dismissal time before anything else, so the reported
	 * duration uses it, then closes the dialog if it is showing, cancels the auto-dismiss timer
	 * and restores the saved orientation. The dismissal statistic, and with it the listener call,
	 * happens only when reportEvent is true. Link actions pass false because they report their own
	 * statistic.
	 */
	private void dismissModalDialog(Activity activity, int templateId, String eventId, String errorReason,String link,boolean reportEvent)
	{
		
		this.dismissalTimeModal = InAppStatistics2.currentTime();

		devLog.d("  T","dismissModalDialog");
		if (modalDialog != null && modalDialog.isShowing())
			modalDialog.dismiss();
		if (timerModal != null)
			timerModal.cancel();

		
		try 
		{
			// Orientation is reset to the value SharedPreferenceUtil stores; if reading or
			// applying it throws, the activity falls back to an unspecified orientation.
			activity.setRequestedOrientation(SharedPreferenceUtil.getInstance(activity).getOrientation());
		}
		catch (Exception e)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		
		if(reportEvent)
			reportInappEvents(activity,templateId,eventId, "ia_message_dismissal", InAppStatistics2.duration(displayTimeModal,dismissalTimeModal),errorReason,link);

	}

	/**
	 * Shows a banner as a sub-panel window attached to the activity's window instead of as a
	 * dialog. Its size is a percentage of the screen, like the modal's, and the top position adds
	 * room for the status bar. The WebView setup, link handling and timer follow the modal path,
	 * but every ending goes through dismissBanner with the window manager and the view to remove.
	 */
	private void showInAppBanner(final Activity activity, final InAppMessage.Behaviour behaviour, final Location location, final String html_encoded_string, final int position,final int template_id, final String event_id,final String triger)
	{
	
		final Activity currentActivity = activity;
		this.displayTimeBanner = InAppStatistics2.currentTime();

		final int templateId = template_id;
		final String eventId = event_id;
		
		lockOrientationForAWhile(currentActivity);
		
		final WindowManager manager = ((WindowManager) currentActivity.getBaseContext().getSystemService(Context.WINDOW_SERVICE));


		float width = (float) (location.getWidth() / 100.0) * getWidth(currentActivity);
		float height = (float) (location.getHeight() / 100.0) * getHeight(currentActivity);

		
		// A sub-panel window has to be attached to a parent window, so the activity's window token
		// is set on these params before addView.
		WindowManager.LayoutParams params =new  WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
		params.width = (int)width;
		params.height = (int) height;

		int statusBarHeight = 0;
		// A bottom banner is pinned to the bottom-left corner. A top banner is pinned to the
		// top-left and made taller by the status bar height, and the same amount becomes the top
		// margin of sub_view. For example, 20 percent of a 1920 px screen is 384 px; with a 63 px
		// status bar the window is 447 px and the content starts 63 px down.
		if (position == BANNER_POSITION_BOTTOM)
		{
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		}
		else
		{
			params.gravity = Gravity.LEFT | Gravity.TOP;		
			
			statusBarHeight = (int) getStatusBarHeight(currentActivity);
			params.height=(int) height+statusBarHeight;
		}
		
		// FLAG_NOT_FOCUSABLE keeps key focus with the activity and lets touches outside the banner
		// reach the windows behind it; FLAG_WATCH_OUTSIDE_TOUCH still delivers an outside-touch
		// event to the banner.
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		
		// If the activity's window has no token yet, WindowManager.addView throws; the caller's
		// catch in showInAppMessages then reports the banner as not shown.
		params.token = activity.getWindow().getDecorView().getRootView().getWindowToken();

        LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layoutView = inflater.inflate(R.layout.dialog_banner_type_inapp, null);
		final ProgressBar progressBar = (ProgressBar) layoutView.findViewById(R.id.melrerel_default_inbox_message_progress_bar);
		final WebView webView = (WebView) layoutView.findViewById(R.id.banner_melrerel_default_landing_page_webview);
		final ImageView closeDialogButton = (ImageView) layoutView.findViewById(R.id.melrerel_default_landing_page_close_icon);
		final RelativeLayout subView = (RelativeLayout) layoutView.findViewById(R.id.sub_view);

		
		if(position==BANNER_POSITION_TOP)
		{
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);		
			params2.setMargins(0, statusBarHeight, 0, 0);
			subView.setLayoutParams(params2);
		}

		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);

		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setDomStorageEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setLayerType(View.LAYER_TYPE_NONE, null);


		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress)
			{		
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,JsResult result)
			{
				result.confirm();
				return true;
			}
			
			
		});
		
		// The close icon dismisses with an ia_message_dismissal report, so the listener receives
		// false and the queue advances.
		closeDialogButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{		
				dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "user_dismissed",null,true,"ia_message_dismissal");

			}

		});

		
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    super.onPageStarted(view, url, favicon);
			    				
					Melrerel.instance().triggerStatistcs(currentActivity,InAppStatistics2.createEvent(templateId,eventId,"ia_message_displayed",null, 
							null,null));



			}
			
			// Load and SSL errors end the banner with the statistic ia_message_not_displayed,
			// where the modal reports a dismissal. Both are non-link statistics, so the listener
			// still receives false and the queue advances.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				devLog.d("  T","onReceivedError");

				dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "content_load_error",null,true, "ia_message_not_displayed");
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error)
			{
				super.onReceivedSslError(view, handler, error);
				devLog.d("  T","onReceivedSslError");

				dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "content_load_error",null,true, "ia_message_not_displayed");
			}

			
			
			// Back presses that the WebView does not consume dismiss the banner with a reported
			// dismissal.
			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event)
			{
				
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "user_dismissed",null,true, "ia_message_dismissal");
				}
				
				super.onUnhandledKeyEvent(view, event);
			}
			
			// Follows the modal's URL handling. All link actions remove the banner without a
			// dismissal report and then report their own statistic, which calls the listener with
			// true.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Uri uri = Uri.parse(url);
				
				String protocol = uri.getScheme();
				String server = uri.getAuthority();
				String path = uri.getPath();
				String query = uri.getEncodedQuery();
				String link = uri.getQueryParameter("link");
				
				devLog.d("protocol = "+protocol);
				devLog.d("server = "+server);
				devLog.d("path = "+path);
				devLog.d("query = "+query);
				devLog.d("link = "+link);

			
				if( !TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase(APX_ACTION))
				{
					if( !TextUtils.isEmpty(server) )
					{
						if(server.equalsIgnoreCase(DISMISS))
						{
							dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "user_dismissed",null,true,"ia_message_dismissal");
						}
						else if(server.equalsIgnoreCase(LANDING_PAGE))
						{
							try
							{
								
								dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "user_dismissed",null,false,"ia_message_dismissal");

								int openInAppValue = -1;
								String link_value = "";
								queryPairs = splitQuery(query);
								for (Map.Entry<String, List<String>> entry : queryPairs.entrySet())
								{
									devLog.d("   MAP Key = "+entry.getKey()+",    MAP Value = "+entry.getValue());
									if(!TextUtils.isEmpty(entry.getKey()))
									{
										if(entry.getKey().equalsIgnoreCase("openInApp"))
											openInAppValue = Integer.parseInt(entry.getValue().toString().replace("[", "").replace("]", ""));	
										
										
										if(entry.getKey().equalsIgnoreCase("link") )
											link_value = entry.getValue().toString().replace("[", "").replace("]", "");
									}

								}
								
								
								// The internal landing page is reported even when the link is
								// empty, so the listener fires and the queue is dropped without
								// any activity being started.
								if(openInAppValue == 1)
								{
									reportInappEvents(currentActivity,templateId,eventId, "ia_message_landing_page_internal", InAppStatistics2.duration(displayTimeBanner,dismissalTimeBanner), null,link_value);
									if(!TextUtils.isEmpty(link_value))
									{
										final Intent inApp = new Intent(currentActivity, LandingPage.class);
										inApp.setData(Uri.parse(link_value));
										
								
										inApp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
										currentActivity.startActivity(inApp);
									}
								}
								else//external
								{
									if(!TextUtils.isEmpty(link_value))
									{
										if ( !link_value.startsWith("http://") && !link_value.startsWith("https://"))
											link_value = "http://" + link_value;
										Intent i= new Intent(Intent.ACTION_VIEW, Uri.parse(link_value));
											currentActivity.startActivity(i);
										
										reportInappEvents(currentActivity,templateId,eventId, "ia_message_landing_page_external", InAppStatistics2.duration(displayTimeBanner,dismissalTimeBanner), null,link_value);
									}
								}
								
									
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							 catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if(server.equalsIgnoreCase(APP_STORE))
						{
							dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "user_dismissed",null,false,"ia_message_dismissal");
							
							try
							{
								String link_value = "";
								queryPairs = splitQuery(query);
								for (Map.Entry<String, List<String>> entry : queryPairs.entrySet())
								{
									devLog.d("   MAP Key = "+entry.getKey()+",    MAP Value = "+entry.getValue());
									if(!TextUtils.isEmpty(entry.getKey()))
									{
										if(entry.getKey().equalsIgnoreCase("link") )
											link_value = entry.getValue().toString().replace("[", "").replace("]", "");
									}
								}
								
								
								if(!TextUtils.isEmpty(link_value))
								{
									
									devLog.d("AppStore : Hence Open the playstore for this packageName = "+link_value);
									
									try
									{
											currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+link_value)));

									}
									catch (android.content.ActivityNotFoundException anfe)
									{
											currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+link_value)));

									}
									
									
									reportInappEvents(currentActivity,templateId,eventId, "ia_message_app_store", InAppStatistics2.duration(displayTimeBanner,dismissalTimeBanner), null,link_value);
								}
								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							 catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						
						else if(server.equalsIgnoreCase(DEEPLINK))
						{
							//deeplink 
							dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "user_dismissed",null,false,"ia_message_dismissal");

							
							try
							{
								String link_value = "";
								queryPairs = splitQuery(query);
								for (Map.Entry<String, List<String>> entry : queryPairs.entrySet())
								{
									devLog.d("   MAP Key = "+entry.getKey()+",    MAP Value = "+entry.getValue());
									if(!TextUtils.isEmpty(entry.getKey()))
									{
										if(entry.getKey().equalsIgnoreCase("link") )
											link_value = entry.getValue().toString().replace("[", "").replace("]", "");
									}
								}
								
								
								if(!TextUtils.isEmpty(link_value))
								{
									
									devLog.d("DEEPLINK : Hence pass the link to client App = "+link_value);
									
									final Intent openApplicationIntentDeepLink = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING+Uri.encode(link_value, ":/?=@")+"&message_id="+templateId+"&event_trigger="+triger));
									if (openApplicationIntentDeepLink != null)
									{
										openApplicationIntentDeepLink.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(openApplicationIntentDeepLink);
										
									}
									else
									{
										devLog.d("Push launch intent is null");
									}
									
									reportInappEvents(currentActivity,templateId,eventId, "ia_message_deep_link", InAppStatistics2.duration(displayTimeBanner,dismissalTimeBanner), null,link_value);
								}
								
								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							 catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						else if(server.equalsIgnoreCase(CUSTOM))
						{
							//custom
							dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "user_dismissed",null,false,"ia_message_dismissal");

							try
							{
								String link_value = "";
								queryPairs = splitQuery(query);
								for (Map.Entry<String, List<String>> entry : queryPairs.entrySet())
								{
									devLog.d("   MAP Key = "+entry.getKey()+",    MAP Value = "+entry.getValue());
									if(!TextUtils.isEmpty(entry.getKey()))
									{
										if(entry.getKey().equalsIgnoreCase("link") )
											link_value = entry.getValue().toString().replace("[", "").replace("]", "");
									}
								}
								
								if(!TextUtils.isEmpty(link_value))
								{
									
									devLog.d("CUSTOM : Hence pass the link to client App = "+link_value);
									
									final Intent openApplicationIntentCustom = new Intent(APX_LAUNCH_CUSTOM_ACTION, Uri.parse(APX_CUSTOM_DEEPLINK_STRING+Uri.encode(link_value, ":/?=@")+"&message_id="+templateId+"&event_trigger="+triger));
									if (openApplicationIntentCustom != null)
									{
										openApplicationIntentCustom.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(openApplicationIntentCustom);
										
									}
									else
									{
										devLog.d("Push launch intent is null");
									}
									
									reportInappEvents(currentActivity,templateId,eventId, "ia_message_custom_action", InAppStatistics2.duration(displayTimeBanner,dismissalTimeBanner), null,link_value);
								}
								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							 catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				else
				{
					dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "user_dismissed",null,false,"ia_message_dismissal");

					//landing page  external
					reportInappEvents(currentActivity,templateId,eventId, "ia_message_landing_page_external", InAppStatistics2.duration(displayTimeBanner,dismissalTimeBanner), null,url);
					final Intent inApp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					currentActivity.startActivity(inApp);
				}

				return true;
			}
			
			public void onPageFinished(WebView view, final String url)
			{
				super.onPageFinished(view, url);

				if (!ABOUT_BLANK.equals(url))
				{
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
				devLog.d("page loaded, show webview",url);
				
			}
		});
		

		String encodeBody64 = Base64.encodeToString(html_encoded_string.getBytes(), Base64.NO_PADDING);
		webView.loadData(encodeBody64, "text/html; charset=utf-8", "base64");

		// Nothing is added when the window manager is null, though the timer below is still
		// scheduled.
		if (manager != null)
			manager.addView(layoutView, params);

		// Same auto-dismiss rule as the modal: 0 keeps the banner, otherwise the timer task ends
		// it with timeout_expiration from the Timer thread.
		if (behaviour.getDisplay_seconds() != 0)
		{
			timerBanner = new Timer();
			timerBanner.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					dismissBanner(currentActivity,layoutView,manager,templateId,eventId, "timeout_expiration",null,true,"ia_message_dismissal");
				}
			}, (long)(behaviour.getDisplay_seconds() * 1000));
		}
	}
	
	/**
	 * Removes the banner window and restores orientation on the UI thread, reports when asked, and
	 * cancels the timer. Only a view that is still attached is removed and reported, so a
	 * dismissal that comes after the view is gone only records the time and cancels the timer.
	 * errorStat selects the statistic key, which decides whether the listener receives true or
	 * false.
	 */
	private void dismissBanner(final Activity activity, final View view, final WindowManager manager,int templateId, String eventId, String errorReason,String link,boolean reportEvent,String errorStat)
	{
		devLog.d("  T","dismissBanner");
		
		this.dismissalTimeBanner = InAppStatistics2.currentTime();

		if (ViewCompat.isAttachedToWindow(view))
		{
			if (view != null && manager != null)
			{				
				// runOnUiThread runs the removal at once on the UI thread and posts it from the
				// Timer thread. From a timer, the report below can therefore be sent before the
				// view is actually removed.
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						manager.removeViewImmediate(view);

						try 
						{
							activity.setRequestedOrientation(SharedPreferenceUtil.getInstance(activity).getOrientation());
						}
						catch (Exception e)
						{
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}						
					}

				});

			}
		
			if(reportEvent)			
				reportInappEvents(activity,templateId,eventId, errorStat, InAppStatistics2.duration(displayTimeBanner,dismissalTimeBanner),errorReason,link);

		}
		
		if (timerBanner != null)
			timerBanner.cancel();
	}

	
	/**
	 * Locks the activity to the orientation it is in now, deduced from the display rotation and
	 * whether the reported size is wider than it is tall. A phone at ROTATION_90 reporting
	 * 1920x1080 gets LANDSCAPE; a device at ROTATION_90 reporting a taller-than-wide size gets
	 * REVERSE_PORTRAIT. The default case covers ROTATION_0. The lock lasts until a dismissal
	 * restores the saved orientation.
	 */
	private void lockOrientationForAWhile(Activity activity)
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
	 * Display height in pixels from Display.getSize, or from the deprecated getHeight below API
	 * 13. It is the base that location percentages are applied to.
	 */
	@SuppressWarnings("deprecation")
	private int getHeight(Activity activity)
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

	/**
	 * Display width in pixels, got the same way as getHeight.
	 */
	@SuppressWarnings("deprecation")
	private int getWidth(Activity activity)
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
	 * Splits a raw query on '&' and URL-decodes each part as UTF-8. The key is the text before the
	 * first '='. A pair with no '=', or with '=' first, keeps the whole raw text as its key and
	 * gets a null value, and a pair ending in '=' also gets null. Repeated keys collect their
	 * values in order, and the LinkedHashMap keeps the keys in first-seen order. For example,
	 * a=1&a=2&b gives a:[1, 2] and b:[null].
	 */
	private Map<String, List<String>> splitQuery(String query) throws UnsupportedEncodingException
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
	 * Sends one statistics event built from the arguments, then calls the dismissal listener. The
	 * five link-action keys pass true, which makes the listener drop the rest of the queue; every
	 * other key passes false, which moves on to the next message. For example,
	 * ia_message_dismissal shows the next message, while ia_message_deep_link empties the queue.
	 */
	private void reportInappEvents(Context context, int templateId, String eventId,String statKey, Long showTime, String errorReason,String url)
	{
		Melrerel.instance().triggerStatistcs(context, InAppStatistics2.createEvent(templateId,eventId,statKey, showTime,errorReason,url));
		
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
	
	/**
	 * Uses the system dimension resource status_bar_height when it exists. Otherwise it takes 24
	 * dp from Android M on, or 25 dp before that, times the screen density, rounded up. For
	 * example, 24 at density 2.625 gives 63 px, and 25 at density 1.5 gives 37.5, rounded up to 38
	 * px.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int statusBarHeight;

		// Check this resource
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}

		// Fall back to the default status bar height in dp
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			statusBarHeight = 24;
		else
			statusBarHeight = 25;
		return (int) Math.ceil(statusBarHeight
				* resources.getDisplayMetrics().density);
	}

}
