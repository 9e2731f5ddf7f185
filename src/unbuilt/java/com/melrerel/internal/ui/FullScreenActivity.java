/*
 * Shows an in-app message or landing page full-screen in a WebView. The content comes either from
 * an HTML string in the launching intent's extras or from the intent's data URL. The WebViewClient
 * reveals the page once it finishes loading, reports display and load-failure statistics, and
 * intercepts every navigation. Links with the apxAction scheme are dispatched by authority to
 * dismissal, an internal or external landing page, a store listing, or a deep-link or custom-link
 * intent; any other URL opens in an external viewer. reportInAppEvent both sends statistics and
 * notifies any registered dismissal listener. The fields templateId, eventId, displayTime and
 * dismissTime are shared across callbacks so each report carries the message identity and an
 * elapsed time, and an optional Timer dismisses the message after dismissalTime seconds.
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

public class FullScreenActivity extends Activity {

    private static Logger logger = LoggerFactory.getLogger();
    private static Logger debugLogger = LoggerFactory.getDebugLogger();

    /**
     * onNewIntent loads this first to clear the previous page. onPageFinished ignores it, so the
     * progress bar stays up until the real page has loaded.
     */
    public static final String BLANK_URL = "about:blank";

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * These authority names are compared case-insensitively against the host of apxAction URLs in
     * shouldOverrideUrlLoading; an authority that matches none of them does nothing.
     */
    private final String deepLinkAuthority = "deepLink";
    private final String dismissAuthority = "dismiss";
    private final String customAuthority = "custom";
    private final String appStoreAuthority = "appStore";
    private final String landingPageAuthority = "landingPage";
    /**
     * Matched case-insensitively against the URL scheme; a link with any other scheme is handed to
     * an external viewer instead.
     */
    private final String apxActionScheme = "apxAction";
    /**
     * Overwritten by each apxAction link that is parsed, and only read within that same
     * shouldOverrideUrlLoading call.
     */
    private Map<String, List<String>> queryParams;
    private final String deepLinkUriPrefix = "apx://deeplink?link=";
    private final String customUriPrefix = "apx://custom?link=";
    private final String inboxUriPrefix = "apx://inbox?message_id=";
    /**
     * Used as implicit intent actions, so they resolve to whichever activity declares a matching
     * intent filter.
     */
    private final String deepLinkAction = "com.melrerel.VIEW_DEEPLINK";
    private final String customLinksAction = "com.melrerel.VIEW_CUSTOM_LINKS";
    private final String inboxAction = "com.melrerel.VIEW_INBOX";

    /**
     * Stays -1 when the extra is absent, and is then sent as-is in statistics and appended to deep
     * and custom links.
     */
    private int templateId = -1;
    /**
     * In seconds. -1 means no auto-dismiss timer, and dismissMessage then never reports a
     * dismissal.
     */
    private int dismissalTime = -1;
    /**
     * An empty eventId switches dismissMessage to its branch that may open the home intent and
     * never reports.
     */
    private String eventId = "";
    private Timer dismissalTimer;
    /**
     * Set once in onCreate; dismissTime is re-stamped on each click and dismissal, and the two
     * feed every elapsed-time statistic.
     */
    private Long displayTime;
    private Long dismissTime;

    /**
     * The steps run in this order: window setup, layout, WebView configuration, client
     * installation, content loading, then the timer. The clients are installed before any load so
     * the first page start and finish are seen.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_landing_page);

        // Stamped before the page load starts, so the elapsed times include loading.
        displayTime = InAppStatistics2.currentTime();

        progressBar = (ProgressBar) findViewById(R.id.melrerel_default_inbox_message_progress_bar);
        webView = (WebView) findViewById(R.id.melrerel_default_landing_page_webview);
        // The spinner is shown and the WebView hidden until onPageFinished swaps them for a page
        // other than about:blank.
        progressBar.setVisibility(View.VISIBLE);
        final WebSettings webSettings = webView.getSettings();
        webView.setVisibility(View.GONE);
        debugLogger.d("webview hidden");
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // 30 * 1024 * 1024 = 31,457,280 bytes.
        webView.getSettings().setAppCacheMaxSize(30 * 1024 * 1024); // 30MB


        // The directory is created if missing before its path is given to the WebView app cache.
        File cacheDir = getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        webView.getSettings().setAppCachePath(cacheDir.getPath());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Progress updates are ignored. Alerts are confirmed at once and reported as handled, so
        // no dialog appears and the page script continues.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reports ia_message_displayed on each page start, with no elapsed time or link.
                Melrerel.instance().triggerStatistcs(FullScreenActivity.this, InAppStatistics2.buildStatistics(templateId, eventId, "ia_message_displayed", null, null, null));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //Error occurred while loading webpage
                dismissMessage("content_load_error", null, true);
                reportInAppEvent(FullScreenActivity.this, templateId, eventId, "ia_message_not_displayed", InAppStatistics2.elapsedTime(displayTime, dismissTime), "content_load_error", failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                //SSL error occurred while loading webpage
                dismissMessage("content_load_error", null, true);
                reportInAppEvent(FullScreenActivity.this, templateId, eventId, "ia_message_not_displayed", InAppStatistics2.elapsedTime(displayTime, dismissTime), "content_load_error", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //Handle url
                Uri landingPageUri = Uri.parse(url);
                String protocol = landingPageUri.getScheme();
                String server = landingPageUri.getAuthority();
                String path = landingPageUri.getPath();
                String query = landingPageUri.getEncodedQuery();
                // Decoded link parameter, used only as the link in the deep-link report.
                String link = landingPageUri.getQueryParameter("link");

                debugLogger.d("protocol = " + protocol);
                debugLogger.d("server = " + server);
                debugLogger.d("path = " + path);
                debugLogger.d("query = " + query);
                debugLogger.d("link = " + link);

                // Stamped before any branch, so elapsed times measure from display to this click.
                dismissTime = InAppStatistics2.currentTime();

                // An apxAction URL with an empty or unrecognised authority reaches return true
                // with no action, and the message stays open.
                if (!TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase(apxActionScheme)) {
                    if (!TextUtils.isEmpty(server)) {
                        if (server.equalsIgnoreCase(dismissAuthority)) {
                            dismissMessage("user_dismissed", null, true);
                        } else if (server.equalsIgnoreCase(landingPageAuthority)) {
                            try {
                                String active_app_Link = "";
                                int isActiveApp = -1;
                                // Values are lists, so toString gives [value] and the brackets are
                                // stripped. For example, openInApp=1&link=example.com yields
                                // isActiveApp 1 and link example.com. A repeated key gives a
                                // joined text such as "a, b". A URL with no query passes null to
                                // parseQuery, and the exception lands in the catch below, so
                                // nothing happens.
                                queryParams = parseQuery(query);
                                for (Map.Entry<String, List<String>> eachDataEntry : queryParams.entrySet()) {
                                    debugLogger.d("  MAP Key = " + eachDataEntry.getKey() + ",   MAP Value = " + eachDataEntry.getValue());
                                    if (!TextUtils.isEmpty(eachDataEntry.getKey())) {
                                        // contains is case-sensitive, so only a key holding
                                        // exactly openInApp passes both checks.
                                        if (eachDataEntry.getKey().contains("openInApp")) {
                                            if (eachDataEntry.getKey().equalsIgnoreCase("openInApp")) {
                                                // A non-numeric value throws here and is caught
                                                // below, which abandons the whole action.
                                                isActiveApp = Integer.parseInt(eachDataEntry.getValue().toString().replace("[", "").replace("]", ""));
                                            }
                                        }

                                        if (eachDataEntry.getKey().equalsIgnoreCase("link")) {
                                            active_app_Link = eachDataEntry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }

                                // Only the value 1 opens the page in-app; a missing key leaves -1
                                // and falls to the external branch.
                                if (isActiveApp == 1) {
                                    //open landing page
                                    if (!TextUtils.isEmpty(active_app_Link)) {
                                        // Opens the in-app landing page, and this message is not
                                        // dismissed on this path. If the link is empty, nothing
                                        // happens.
                                        Intent internalLandingPageIntent = new Intent(FullScreenActivity.this, LandingPage.class);
                                        internalLandingPageIntent.setData(Uri.parse(active_app_Link));
                                        internalLandingPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(internalLandingPageIntent);
                                        reportInAppEvent(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_internal", InAppStatistics2.elapsedTime(displayTime, dismissTime), null, active_app_Link);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(active_app_Link)) {
                                        reportInAppEvent(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_external", InAppStatistics2.elapsedTime(displayTime, dismissTime), null, active_app_Link);
                                        if (!active_app_Link.startsWith("http://") && !active_app_Link.startsWith("https://")) {
                                            active_app_Link = "http://" + active_app_Link;
                                        }
                                        Intent externalBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(active_app_Link));
                                        startActivity(externalBrowserIntent);
                                    }
                                    // No dismissal report here, since the click event was already
                                    // reported. This runs even when the link was empty.
                                    dismissMessage("user_dismissed", null, false);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (server.equalsIgnoreCase(appStoreAuthority)) {/*GooglePlay*/

                            try {
                                String packageName = "";
                                queryParams = parseQuery(query);
                                for (Map.Entry<String, List<String>> eachDataEntry : queryParams.entrySet()) {
                                    debugLogger.d("  MAP Key = " + eachDataEntry.getKey() + ",   MAP Value = " + eachDataEntry.getValue());
                                    if (!TextUtils.isEmpty(eachDataEntry.getKey())) {
                                        if (eachDataEntry.getKey().equalsIgnoreCase("link")) {
                                            //apx://appstore?link=com.myapp
                                            packageName = eachDataEntry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(packageName)) {
                                    reportInAppEvent(FullScreenActivity.this, templateId, eventId, "ia_message_app_store", InAppStatistics2.elapsedTime(displayTime, dismissTime), null, packageName);
                                    debugLogger.d("AppStore : Hence, Open the playstore for this packageName = " + packageName);

                                    try {
                                        // Tries the market URI first and falls back to the web
                                        // listing when no activity handles it.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }

                                    // Reached only when a package name was found; otherwise the
                                    // message stays open.
                                    dismissMessage("user_dismissed", null, false);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (server.equalsIgnoreCase(deepLinkAuthority)) {/*deepLink*/

                            //Forward Data to DeepLink user application & Report
                            try {
                                String deep_Link = "";
                                queryParams = parseQuery(query);
                                for (Map.Entry<String, List<String>> eachDataEntry : queryParams.entrySet()) {
                                    debugLogger.d("  MAP Key = " + eachDataEntry.getKey() + ",   MAP Value = " + eachDataEntry.getValue());
                                    if (!TextUtils.isEmpty(eachDataEntry.getKey())) {
                                        if (eachDataEntry.getKey().equalsIgnoreCase("link")) {
                                            deep_Link = eachDataEntry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }

                                // With an empty link there is no report and no launch, and the
                                // message stays open.
                                if (!TextUtils.isEmpty(deep_Link)) {
                                    debugLogger.d("DEEPLINK : Hence pass the link to client App = " + deep_Link);
                                    reportInAppEvent(FullScreenActivity.this, templateId, eventId, "ia_message_deep_link", InAppStatistics2.elapsedTime(displayTime, dismissTime), null, link);
                                    // Adds the new-task and reorder-to-front flags and starts the
                                    // intent; an unresolved action throws, is caught below, and
                                    // skips the dismissal.
                                    Intent toLaunch = new Intent(deepLinkAction, Uri.parse(deepLinkUriPrefix + deep_Link + "&message_id=" + templateId));
                                    if (null != toLaunch) {
                                        toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(toLaunch);
                                    } else {
                                        debugLogger.d("Push launch intent is null");
                                    }
                                    dismissMessage("user_dismissed", null, false);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (server.equalsIgnoreCase(customAuthority)) {/*Custom link*/

                            //Forward Data to Client application & Report
                            try {
                                String custom_Link = "";
                                queryParams = parseQuery(query);
                                for (Map.Entry<String, List<String>> eachDataEntry : queryParams.entrySet()) {
                                    debugLogger.d("  MAP Key = " + eachDataEntry.getKey() + ",   MAP Value = " + eachDataEntry.getValue());
                                    if (!TextUtils.isEmpty(eachDataEntry.getKey())) {
                                        if (eachDataEntry.getKey().equalsIgnoreCase("link")) {
                                            //apx://custom?link=myCustomAction
                                            custom_Link = eachDataEntry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(custom_Link)) {
                                    debugLogger.d("CUSTOM : Hence pass the link to client App = " + custom_Link);
                                    reportInAppEvent(FullScreenActivity.this, templateId, eventId, "ia_message_custom_action", InAppStatistics2.elapsedTime(displayTime, dismissTime), null, custom_Link);
                                    Intent toLaunch = new Intent(customLinksAction, Uri.parse(customUriPrefix + custom_Link + "&message_id=" + templateId));
                                    if (null != toLaunch) {
                                        toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(toLaunch);
                                    } else {
                                        debugLogger.d("Push launch intent is null");
                                    }
                                    dismissMessage("user_dismissed", null, false);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Any other scheme, for example an https page link, is reported as an external
                    // landing page and opened externally. A missing handler is only logged, and
                    // the message is dismissed either way.
                    reportInAppEvent(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_external", InAppStatistics2.elapsedTime(displayTime, dismissTime), null, url);
                    Intent externalBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(externalBrowserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        debugLogger.d("No activity found to handle url = " + url);
                    }
                    dismissMessage("user_dismissed", null, false);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The blank-page finish from onNewIntent is skipped, so the spinner stays until
                // the real URL finishes.
                if (!BLANK_URL.equals(url)) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                debugLogger.d("page loaded, show webview", url);
            }
        });


        // Any extras select HTML mode; with no extras, the intent's data URL is loaded. Extras
        // without the HTML key load nothing.
        if (getIntent() != null) {

            Bundle b = getIntent().getExtras() != null ? getIntent().getExtras() : null;

            if (b != null) {
                //HTML MODE
                if (b.containsKey("html_encoded_string#landing_page_load_html")) {
                    String filename = b.getString("html_encoded_string#landing_page_load_html", "");
                    logger.d("Displaying landing page html", filename);
                    if (!TextUtils.isEmpty(filename)) {

                        // The markup is Base64-encoded and loaded as base64 data, so characters
                        // such as # or % in it are not read as URL syntax. getBytes uses the
                        // platform default charset, which is UTF-8 on Android.
                        byte[] buf = filename.getBytes();
                        final String msg = Base64.encodeToString(buf, Base64.NO_PADDING);

                        webView.loadData(msg, "text/html", "base64");
                    }
                }

                if (b.containsKey("html_encoded_string#landing_page_template_id")) {
                    this.templateId = b.getInt("html_encoded_string#landing_page_template_id", -1);
                }

                if (b.containsKey("html_encoded_string#landing_page_load_html")) {
                    // Read in seconds, with -1 when absent.
                    this.dismissalTime = b.getInt("html_encoded_string#landing_page_dismissal_time", -1);
                }

                if (b.containsKey("html_encoded_string#landing_page_eventId")) {
                    this.eventId = b.getString("html_encoded_string#landing_page_eventId", "");
                }

            } else {
                //URL MODE
                String url = getIntent().getDataString();
                webView.loadUrl(url);
                logger.d("Displaying landing page activity with url", url);
            }
        }

        // For example, dismissalTime 5 schedules the task after 5000 ms. The task runs on the
        // Timer's own background thread and dismisses with reporting.
        if (dismissalTime != -1) {
            dismissalTimer = new Timer();
            dismissalTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissMessage("timeout_expiration", null, true);
                }
            }, dismissalTime * 1000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        debugLogger.d("webview hidden");
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(BLANK_URL);
        setIntent(intent);
        String url = intent.getDataString();
        webView.loadUrl(url);
        logger.d("Displaying landing page activity with url", url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Has the View-argument form used by click handlers, and dismisses with reporting.
     */
    public void close(View view) {
        dismissMessage("user_dismissed", null, true);
    }

    @Override
    public void onBackPressed() {
        dismissMessage("user_dismissed", null, true);
    }

    /**
     * With a non-empty eventId, this cancels the timer, finishes, and reports only when a
     * dismissal time was set and reporting was requested. With an empty eventId, it never reports.
     * It starts the home intent first when this activity is the root of its task, so closing it
     * still leaves a screen in the task. The timer is then cancelled in onDestroy.
     */
    private void dismissMessage(String reason, String link, boolean shouldReportDismissal){
        dismissTime = InAppStatistics2.currentTime();
        if(!TextUtils.isEmpty(eventId)) {
            if (dismissalTimer != null) {
                dismissalTimer.cancel();
            }
            finish();
            if (dismissalTime != -1 && shouldReportDismissal) {
                reportDismissal(templateId, eventId, reason, link);
            }
        } else {
            if (isTaskRoot()) {
                Intent intent = InAppStatistics2.homeIntent(this);
                if (intent != null) {
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    /**
     * Uses the dismissTime stamped just before in dismissMessage, so the elapsed time runs up to
     * the dismissal.
     */
    private void reportDismissal(int templateId, String eventId, String reason, String link){
        reportInAppEvent(this, templateId, eventId, "ia_message_dismissal", InAppStatistics2.elapsedTime(displayTime, dismissTime), reason, link);
    }

    /**
     * Splits the encoded query on & and URL-decodes keys and values as UTF-8, keeping keys in
     * first-seen order. For example, a=1&a=2&b gives {a:[1,2], b:[null]}. A pair starting with =
     * keeps the whole undecoded pair as its key with a null value, and a=, with nothing after the
     * =, also adds null.
     */
    private Map<String, List<String>> parseQuery(String paramString) throws UnsupportedEncodingException {
        Map<String, List<String>> queryPairs = new LinkedHashMap<String, List<String>>();
        String[] pairs = paramString.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!queryPairs.containsKey(key)) {
                queryPairs.put(key, new LinkedList<String>());
            }
            String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            queryPairs.get(key).add(value);
            debugLogger.d("  key= " + key);
            debugLogger.d("  value= " + value);
        }
        return queryPairs;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending auto-dismiss from running after the activity is gone; cancelling a Timer
        // a second time has no effect.
        if(dismissalTimer != null) {
            dismissalTimer.cancel();
        }
    }

    /**
     * Sends the statistic first, then tells any registered listener. The flag is true for the five
     * click events (internal or external landing page, app store, deep link, custom action) and
     * false for all others, such as dismissal and not-displayed. Event names are compared ignoring
     * case.
     */
    private void reportInAppEvent(final Context context, final int templateId, String eventId, String event, final Long elapsedTime, String dimissReason, String link){
        Melrerel.instance().triggerStatistcs(context, InAppStatistics2.buildStatistics(templateId, eventId, event, elapsedTime, dimissReason, link));
        if(event.equalsIgnoreCase("ia_message_landing_page_internal")||event.equalsIgnoreCase("ia_message_landing_page_external")||event.equalsIgnoreCase("ia_message_app_store")||event.equalsIgnoreCase("ia_message_deep_link")||event.equalsIgnoreCase("ia_message_custom_action")){
            if(InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null) {
                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId, eventId, true);
            }
        }else{
            if(InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null) {
                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId, eventId, false);
            }
        }
    }
}
