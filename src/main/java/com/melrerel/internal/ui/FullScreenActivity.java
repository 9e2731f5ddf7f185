/*
 * Shows an in-app message or landing page full screen in a WebView and turns taps on its links
 * into actions. onCreate configures the WebView, then loads either HTML from the intent extras,
 * base64-encoded into loadData, or the intent's data URL, keeping the view hidden behind a
 * progress bar until onPageFinished. shouldOverrideUrlLoading intercepts every navigation:
 * apxAction links are dispatched by their authority to dismiss, open a page inside or outside the
 * app, open the store, or fire deep-link or custom intents, while any other scheme goes to an
 * external app. Each outcome is reported through reportInappEvents, and closeLandingPage ends the
 * activity, which a Timer can also trigger after displaySeconds.
 */
package com.melrerel.internal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melrerel.Melrerel;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.sdk.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * The Activity that shows an In-App message in a full screen web view.
 * Links with the apxAction scheme are handled by the activity itself.
 */
public class FullScreenActivity extends Activity {

	/**
	 * Loaded by onNewIntent to clear the previous page; onPageFinished keeps the view hidden for
	 * this URL.
	 */
	public static final String ABOUT_BLANK = "about:blank";
	private static Logger log = LoggerFactory.getLogger();
	private static Logger devLog = LoggerFactory.getDevLogger();
	private WebView webView;
	private ProgressBar progressBar;
	private final String DEEPLINK = "deepLink";
	private final String DISMISS = "dismiss";
	private final String CUSTOM = "custom";
	private final String APP_STORE = "appStore";
	private final String LANDING_PAGE = "landingPage";
	private final String APX_ACTION = "apxAction";
	/**
	 * Reassigned by every apxAction branch that reads parameters, so only the latest parsed query
	 * is kept.
	 */
	private Map<String, List<String>> queryPairs;
	private final String APX_DEEPLINK_STRING = "apx://deeplink?link=";
	private final String APX_CUSTOM_DEEPLINK_STRING = "apx://custom?link=";
	private final String APX_INBOX_DEEPLINK_STRING = "apx://inbox?message_id=";
	private final String APX_LAUNCH_DEEPLINK_ACTION = "com.melrerel.VIEW_DEEPLINK";
	private final String APX_LAUNCH_CUSTOM_ACTION = "com.melrerel.VIEW_CUSTOM_LINKS";
	@SuppressWarnings("unused")
	private final String APX_LAUNCH_INBOX_ACTION = "com.melrerel.VIEW_INBOX";
	/**
	 * -1 means the extras carried no template id; it is still sent as is in statistics and
	 * appended as message_id in deep-link and custom intents.
	 */
	private int templateId = -1;
	/**
	 * -1 disables the auto-close timer and also the dismissal statistics in closeLandingPage.
	 */
	private int displaySeconds = -1;
	/**
	 * Empty means the activity was not opened for an in-app event, which makes closeLandingPage
	 * take the branch that may launch the app instead of reporting.
	 */
	private String eventId = "";
	private Timer timer;
	/**
	 * Timestamps from UiUtils.getCurrentTime; getMessageVisibleTimeStamp derives from them the
	 * visible time sent with each report. dismissalTime stays null until the first link tap or
	 * close.
	 */
	private Long displayTime, dismissalTime;

	/**
	 * This is the on create method of the In-App message. i.e. we need to init all
	 * our data members
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.activity_landing_page);
		// Taken before any loading starts, so the visible time is counted from creation and
		// includes the page load.
		displayTime = UiUtils.getCurrentTime();
		progressBar = (ProgressBar) findViewById(R.id.melrerel_default_inbox_message_progress_bar);
		
		webView = (WebView) findViewById(R.id.melrerel_default_landing_page_webview);
		
		progressBar.setVisibility(View.VISIBLE);

		/**
		 * Get the WebSettings object used to control the settings for the given WebView.
		 * and enabling JavaScript execution.
		 * resulting WebView has JavaScript enabled. 
		 */
		WebSettings webSettings = webView.getSettings();
		
		//hide the webview until page loaded
		webView.setVisibility(View.GONE);
		devLog.d("webview hidden");

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		/**
		 * Turn on DOM storage API sharedPreferences.
		 */
		webSettings.setDomStorageEnabled(true);
		
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);

		/**
		 * SetPluginState sets the state that all plugins should be placed in for this WebSettings.
		 * Current options are OFF, ON, and ON_DEMAND.
		 */
		webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
		
		/**
		 * SetJavaScriptCanOpenWindowsAutomatically tells JavaScript to open windows automatically. 
		 */
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		/**
		 * Render the View in a hardware layer, to get a smoother View to the UI.
		 */
		webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
		
        /**
         * Limit the application cache size to 30 MB. 
         */
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 30);
        // The cache directory is created if missing so the WebView app cache has a path to write
        // to.
        File dir = this.getCacheDir();

        if (!dir.exists()) {
            dir.mkdirs();
        }
                
        /**
         * Store the application cache in the cache directory of the app. 
         */
        webView.getSettings().setAppCachePath( dir.getPath() );
        
        /**
         * Allow file access within the WebView, but do not let scripts of
         * file pages read other files or content of other origins.
         */
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        
        /**
         * Enable the application cache. 
         */
        webView.getSettings().setAppCacheEnabled(true);
        
        /**
         * Use cached resources when available, otherwise load them from the network.
         */
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		

		/**
		 * WebChromeClient that confirms JavaScript alerts without showing them. 
		 */
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {}
			
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result){
                // Confirming without a dialog lets script waiting on the alert continue; returning
                // true tells the WebView the alert was handled, so nothing is shown.
                result.confirm();
                return true;
            }
		});
		
		/**
		 * WebViewClient which reports page start, load errors and handles the links
		 * clicked in the page, and shows the page once it finished loading. 
		 */
		webView.setWebViewClient(new WebViewClient(){
			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	super.onPageStarted(view, url, favicon);
	        	// Fires at each page start, so every load into this WebView, not only the first,
	        	// sends an "ia_message_displayed" report with no visible time.
	        	Melrerel.instance().triggerStatistcs(FullScreenActivity.this, UiUtils.getInAppStatisticsRequestObject(templateId, eventId, "ia_message_displayed", null, null, null));
	        	
	        }
			
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The page is closed first, with dismissal statistics when eventId is non-empty
                // and displaySeconds is set, then "ia_message_not_displayed" is reported with the
                // failing URL, so one load error can produce two reports.
                closeLandingPage("content_load_error", null, true);
                reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_not_displayed", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), "content_load_error", failingUrl);
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // SSL failures take the same path as load errors, but report no link because this
                // callback is given no failing URL.
                closeLandingPage("content_load_error", null, true);
                reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_not_displayed", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), "content_load_error", null);
            }
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				Uri myUri = Uri.parse(url);
				String protocol = myUri.getScheme();
				String server = myUri.getAuthority();
				String path = myUri.getPath();
				String query = myUri.getEncodedQuery();
				String link = myUri.getQueryParameter("link");
				devLog.d("protocol = "+protocol); 
				devLog.d("server = "+server); 
				devLog.d("path = "+path); 
				devLog.d("query = "+query); 
				devLog.d("link = "+link);	
				
				// Set on every intercepted click before dispatch, so each report below measures
				// visible time up to the tap.
				dismissalTime = UiUtils.getCurrentTime();
				
				// Scheme and action names match case-insensitively; an apxAction link with an
				// empty or unknown authority does nothing and the activity stays open.
				if (!TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase(APX_ACTION)){
					if (!TextUtils.isEmpty(server)){
						if (server.equalsIgnoreCase(DISMISS)) {
							closeLandingPage("user_dismissed", null, true);
						} else if (server.equalsIgnoreCase(LANDING_PAGE)) {
							try {
								int openInAppVal = -1;
								String urlToLoad = "";
								// A link with no query gives a null query; splitQuery then throws
								// when splitting it, and the catch below only logs, so the tap
								// does nothing.
								queryPairs = splitQuery(query);
						        for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
						        	devLog.d("  MAP Key = "+entry.getKey()+",   MAP Value = "+entry.getValue());
						            if (!TextUtils.isEmpty(entry.getKey())) {
							    		if (entry.getKey().equalsIgnoreCase("openInApp")){
							    			// Values are lists, so toString gives brackets that
							    			// are stripped: openInApp=1 gives [1], then "1", then
							    			// 1. A repeated key gives "1, 2", which parseInt
							    			// rejects and the catch below swallows.
							    			openInAppVal = Integer.parseInt(entry.getValue().toString().replace("[", "").replace("]", ""));
							    		}
							    		if (entry.getKey().equalsIgnoreCase("link")){
							    			urlToLoad = entry.getValue().toString().replace("[", "").replace("]", "");
							    		}
						            }
						        }	
						        
						        // Only openInApp equal to 1 opens the link in the internal
						        // LandingPage activity, which leaves this activity open; any other
						        // value, including a missing one (-1), goes to an external app.
						        if (openInAppVal == 1) {
						        	if (!TextUtils.isEmpty(urlToLoad)) {
						        		Intent launchIntent = new Intent(FullScreenActivity.this, LandingPage.class);
										launchIntent.setData(Uri.parse(urlToLoad));
										launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(launchIntent);
										
										reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_internal", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, urlToLoad);
						        	}
						        } else {
								    if (!TextUtils.isEmpty(urlToLoad)){
								    	reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, urlToLoad);
								    	
								    	if (!urlToLoad.startsWith("http://") && !urlToLoad.startsWith("https://")) {
											urlToLoad = "http://" + urlToLoad;
										}
								    	
									    /**
								         * Open the page in an external browser.
								         */
									    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad));
										// If no app handles the intent, the exception is caught
										// below and the close on the next step is skipped.
										startActivity(browserIntent);
								    }

									// Closes without dismissal statistics, because the tap was
									// already reported above; this runs even when urlToLoad is
									// empty.
									closeLandingPage("user_dismissed", null, false);
						        }
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} else if (server.equalsIgnoreCase(APP_STORE)) {
							try {
								String linktoPass = "";
								queryPairs = splitQuery(query);
						        for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
						        	devLog.d("  MAP Key = "+entry.getKey()+",   MAP Value = "+entry.getValue());
							    	if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")){
							    		linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
							    	}
						        }		
							    if (!TextUtils.isEmpty(linktoPass)){
							    	 reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_app_store", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, linktoPass);
							    	 
						    		 devLog.d("AppStore : Hence, Open the playstore for this packageName = "+linktoPass);
						    		
						    		 try {
						    			 // The store app's market scheme is tried first; when no
						    			 // activity handles it, the same package id goes to the
						    			 // web store page.
						    			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + linktoPass)));
						    		 } catch (android.content.ActivityNotFoundException anfe) {
						    			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + linktoPass)));
						    		 }
						    		 
						    		 closeLandingPage("user_dismissed", null, false);
							    }
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						} else if (server.equalsIgnoreCase(DEEPLINK)) {

							try {
								String linktoPass = "";
								queryPairs = splitQuery(query);
						        for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
						        	devLog.d("  MAP Key = "+entry.getKey()+",   MAP Value = "+entry.getValue());
							    	if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")){
							    		linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
							    	}
						        }		
							    if (!TextUtils.isEmpty(linktoPass)){
							    	devLog.d("DEEPLINK : Hence pass the link to client App = "+linktoPass);
							    	 reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_deep_link", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, link);
							    	
				    	    		Intent launchIntent = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING+Uri.encode(linktoPass, ":/?=@")+"&message_id="+templateId));
							    
				    	    		if (launchIntent != null) {
				    	    			launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_NEW_TASK);
				    	    			startActivity(launchIntent);
				    			    } else {
				    			    	devLog.d("Push launch intent is null");
				    			    };
				    			    
				    			    closeLandingPage("user_dismissed", null, false);
				    	    	}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
								
						} else if (server.equalsIgnoreCase(CUSTOM)) {
							try {
								String linktoPass = "";
								queryPairs = splitQuery(query);
						        for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
						        	devLog.d("  MAP Key = "+entry.getKey()+",   MAP Value = "+entry.getValue());
							    	if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")){
							    		linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
							    	}
						        }		
							    if (!TextUtils.isEmpty(linktoPass)){
							    	devLog.d("CUSTOM : Hence pass the link to client App = "+linktoPass);
							    	 reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_custom_action", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, linktoPass);
							    	 
				    	    		Intent launchIntent = new Intent(APX_LAUNCH_CUSTOM_ACTION, Uri.parse(APX_CUSTOM_DEEPLINK_STRING+Uri.encode(linktoPass, ":/?=@")+"&message_id="+templateId));
							    
				    	    		if (launchIntent != null) {
				    	    			launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_NEW_TASK);
				    	    			startActivity(launchIntent);
				    			    } else {
				    			    	devLog.d("Push launch intent is null");
				    			    };
				    			    
				    			    closeLandingPage("user_dismissed", null, false);
				    	    	}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// Any scheme other than apxAction, http and https included, is reported as an
					// external landing page and handed to another app; a missing handler is only
					// logged, and the activity closes either way.
					reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, url);
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(browserIntent);
					} catch (ActivityNotFoundException anfe) {
						devLog.d("No activity found to handle url = " + url);
					}
					
					closeLandingPage("user_dismissed", null, false);
				}

				// Returning true for every URL means the WebView never navigates on its own after
				// the first load.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//dont show webview for url which is about:blank
				if (!ABOUT_BLANK.equals(url)){
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
				devLog.d("page loaded, show webview", url);
		    }
	    });
		
		if (getIntent() != null) {
			// When extras exist, the intent's data URL is ignored; it is loaded only when there
			// are no extras at all.
			Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : null;

			if (bundle != null) {
				if (bundle.containsKey("html_encoded_string#landing_page_load_html")) {

					String html = bundle.getString("html_encoded_string#landing_page_load_html","");
					log.d("Displaying landing page html", html);
					if (!TextUtils.isEmpty(html)) {
						// Passing "base64" to loadData avoids the character escaping plain data
						// needs. The bytes come from the platform default charset, and the encoded
						// text has no "=" padding.
						String encodedHtml = Base64.encodeToString(html.getBytes(),Base64.NO_PADDING);
						webView.loadData(encodedHtml, "text/html","base64");
					}
				}
				if (bundle.containsKey("html_encoded_string#landing_page_template_id")) {
					templateId = bundle.getInt("html_encoded_string#landing_page_template_id",-1);
				}
				if (bundle.containsKey("html_encoded_string#landing_page_load_html")) {
					displaySeconds = bundle.getInt("html_encoded_string#landing_page_dismissal_time",-1);
				}
				if (bundle.containsKey("html_encoded_string#landing_page_eventId")) {
					eventId = bundle.getString("html_encoded_string#landing_page_eventId","");
				}
			} else {
				String url = getIntent().getDataString();
				webView.loadUrl(url);
				log.d("Displaying landing page activity with url", url);
			}
		}

		if (displaySeconds != -1) {
			// The TimerTask runs on the Timer's own thread, so closeLandingPage is called off the
			// main thread; the delay is displaySeconds in milliseconds, e.g. 5 gives 5000.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					closeLandingPage("timeout_expiration", null, true);
				}
			}, displaySeconds * 1000);
		}
	}
	
	/**
	 * We handling the situation when we show the same full view more than one time per session.
	 * The webview become gone untill page load.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	// The running activity is reused: only the new intent's data URL is loaded, while the extras,
	// templateId, eventId and the timer from onCreate stay as they were.
	super.onNewIntent(intent);
	//hide the webview until page loaded
	devLog.d("webview hidden");
	webView.setVisibility(View.GONE);
	progressBar.setVisibility(View.VISIBLE);
	
	// Clearing first keeps the old message from showing, because onPageFinished does not reveal
	// about:blank.
	webView.loadUrl(ABOUT_BLANK);
	
	setIntent(intent);
	String url = intent.getDataString();
	webView.loadUrl(url);
	log.d("Displaying landing page activity with url", url);
	
	}	
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Method bind to the button, that on click close the current activity.
	 * @param view The view included.
	 */
	public void close(View view) {
		closeLandingPage("user_dismissed", null, true);
	}
	
	/**
	 * When the device back button pressed we close the current activity.
	 */
	@Override
	public void onBackPressed(){
		// super is not called, so the activity only ends through closeLandingPage.
		closeLandingPage("user_dismissed", null, true);
	}
	
	/**
	 * This is method that close current open activity.
	 */
	private void closeLandingPage(String reason, String link, boolean isSendStats) {
		// With a non-empty eventId, the timer is cancelled, the activity finishes, and
		// "ia_message_dismissal" is sent only when a display time was set and the caller asks for
		// stats. Otherwise the page came from a plain URL: if this is the task's only activity,
		// the app's launch intent is started first so closing returns the user to the app.
		dismissalTime = UiUtils.getCurrentTime();
		if (!TextUtils.isEmpty(eventId)) {
			if (timer != null) {
				timer.cancel();
			}
			finish();
			
			if (displaySeconds != -1 && isSendStats) {
				closeFullScreenStatistics(templateId, eventId, reason, link);
			}
		}
		else {
			//open the app if this activity is the only one in the task
			if (isTaskRoot()) {
				Intent intent = UiUtils.getAppOpenIntent(this);
				if (intent != null) {
					startActivity(intent);
				}
			}
			
			finish();
		}
	}
	
	
	private void closeFullScreenStatistics(int templateId, String eventId, String reason, String link) {
		// UiUtils derives the visible time from displayTime and the dismissalTime set just before
		// this call; reason says why it closed, e.g. "timeout_expiration".
		reportInappEvents(this, templateId, eventId, "ia_message_dismissal", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), reason, link);
	}
	
	
	/**
	 * Splits a query string into its URL decoded keys and their values.
	 * @param url the query string
	 * @return the values of each key, in the order of the query
	 * @throws UnsupportedEncodingException
	 */
	private Map<String, List<String>> splitQuery(String url) throws UnsupportedEncodingException {
	    final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
	    // Pairs split on "&", and keys and values are URL-decoded as UTF-8.
	    // "link=a%2Fb&openInApp=1&x" gives {link=[a/b], openInApp=[1], x=[null]} in query order. A
	    // key without "=", or one starting with "=", is kept undecoded, and "k=" gives a null
	    // value.
	    final String[] pairs = url.split("&");
	    for (String pair : pairs) {
	        final int idx = pair.indexOf("=");
	        final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
	        // Repeated keys collect all their values in one list, e.g. "k=1&k=2" gives k=[1, 2].
	        if (!query_pairs.containsKey(key)) {
	            query_pairs.put(key, new LinkedList<String>());
	        }
	        final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
	        query_pairs.get(key).add(value);
	        devLog.d("  key= "+key);
	        devLog.d("  value= "+value);
	    }
	    return query_pairs;
	}
	
	@Override
	 protected void onDestroy() {
	  super.onDestroy();
	  
	  // Stops a pending auto-close so it cannot run after the activity is destroyed.
	  if (timer != null) {
		  timer.cancel();
	  }
	 }
	
	private void reportInappEvents(Context ctx, int templateId, String originalEventId, String trackingKey, Long displayMillis, String reason, String link) {
		// Every event is sent to statistics first; then the static dismissal listener, if set, is
		// given the template and event id.
		Melrerel.instance().triggerStatistcs(ctx, UiUtils.getInAppStatisticsRequestObject(templateId, originalEventId, trackingKey, displayMillis, reason, link));
		
		// The flag passed to the listener is true only for the five action keys, where the user
		// followed a link, and false for all others, such as dismissal or load errors.
		if (trackingKey.equalsIgnoreCase("ia_message_landing_page_internal") || trackingKey.equalsIgnoreCase("ia_message_landing_page_external") || 
				trackingKey.equalsIgnoreCase("ia_message_app_store") || trackingKey.equalsIgnoreCase("ia_message_deep_link") || 
				trackingKey.equalsIgnoreCase("ia_message_custom_action")) {
			if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null) {
				InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId, originalEventId, true);
			}
		} else {
			if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null) {
				InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId, originalEventId, false);
			}
		}
	}
	
}
