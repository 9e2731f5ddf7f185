/*
 * Fetches in-app messages for a triggered event and shows each one as a modal dialog or a
 * window-level banner that renders HTML in a WebView. triggerInAppEvent builds a request from the
 * stored app and tenant IDs and device details, sends it through the network manager, and
 * subscribes a one-shot event bus listener that passes a successful response to the subclass's
 * showInApps. The show methods record the display time, lock orientation, size the view from
 * percentages of the screen, and intercept every link the HTML opens: apxAction links close the
 * message or open a landing page, the store, or a deep or custom link in the host app, and any
 * other link opens externally. The dismiss methods restore the saved orientation, cancel the
 * auto-dismiss timer and report statistics using the display and dismissal timestamps stored in
 * fields. Because the dialog, timers and timestamps are single instance fields, one modal and one
 * banner are tracked at a time.
 */
package com.melrerel.internal.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import androidx.core.view.ViewCompat;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.nativemodel.Behaviour;
import com.melrerel.internal.inapp.nativemodel.Location;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocketFactory;

/**
 * Base for in-app display. It holds the shared collaborators and per-message state, and leaves
 * showInApps to subclasses, which receive each successful server response.
 */
public abstract  class InApp {
    protected final Logger devLog = LoggerFactory.getDevLogger();
    /**
     * Replaced by the argument of each triggerInAppEvent call. Several action branches start
     * activities from this field rather than from the Activity passed in, and starting from a
     * non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which the deep link and custom intents
     * set.
     */
    protected Context context;
    protected EventBus eventBus;
    protected SSLSocketFactory sslSocketFactory;
    protected NetworkManager networkManager;
    protected NetworkRequestFactoryProducer networkRequestProducer;
    protected DeviceManager deviceManager;
    /**
     * Copied onto every command object that triggerInAppEvent builds.
     */
    protected String actionType;

    protected static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";
    protected static final String TEMPLATE_ID = "html_encoded_string#landing_page_template_id";
    protected static final String DISMISSAL_TIME = "html_encoded_string#landing_page_dismissal_time";
    protected static final String EVENT_ID = "html_encoded_string#landing_page_eventId";

    /**
     * onPageFinished ignores this URL, so the spinner stays visible until the real content has
     * finished loading.
     */
    private static final String ABOUT_BLANK = "about:blank";
    final String DEEPLINK = "deepLink";
    private final String DISMISS = "dismiss";
    private final String CUSTOM = "custom";
    final String APP_STORE = "appStore";
    final String LANDING_PAGE = "landingPage";

    /**
     * Scheme that marks a link in the message HTML as a command to handle here rather than a page
     * to open.
     */
    private final String APX_ACTION = "apxAction";

    // Query parameters of the last handled action link.
    Map<String, List<String>> queryPairs;

    /**
     * Prefixes for the URIs handed to the host app. The link is appended through Uri.encode, with
     * only :/?=@ left unescaped, so an & inside the link cannot split the outer query; for
     * example, a?x=1&y=2 becomes a?x=1%26y=2 before &message_id= and &event_trigger= are added.
     */
    protected final String APX_DEEPLINK_STRING = "apx://deeplink?link=";
    protected final String APX_CUSTOM_DEEPLINK_STRING = "apx://custom?link=";
    protected final String APX_INBOX_DEEPLINK_STRING = "apx://inbox?message_id=";

    /**
     * Actions of the intents given to the host app. If no activity handles one, startActivity
     * throws ActivityNotFoundException; the surrounding catch absorbs it, and the stats report
     * that follows the launch is skipped.
     */
    protected final String APX_LAUNCH_DEEPLINK_ACTION = "com.melrerel.VIEW_DEEPLINK";
    protected final String APX_LAUNCH_CUSTOM_ACTION = "com.melrerel.VIEW_CUSTOM_LINKS";
    protected final String APX_LAUNCH_INBOX_ACTION = "com.melrerel.VIEW_INBOX";

    /**
     * Values of showInAppBanner's position argument. Any value other than 1 is anchored at the top
     * and has the status bar height added to its height, but only exactly 0 also gets the top
     * margin on the inner layout.
     */
    protected final int BANNER_POSITION_TOP = 0;
    protected final int BANNER_POSITION_BOTTOM = 1;

    /**
     * Null until the first banner is shown. The display time is set when the banner is shown and
     * the dismissal time when it is dismissed, and both are passed to getMessageVisibleTimeStamp
     * whenever a banner event is reported.
     */
    protected Long displayTimeBanner;
    protected Long dismissalTimeBanner;
    /**
     * Auto-dismiss timer of the latest banner. Its task runs on the Timer's own background thread,
     * not on the UI thread.
     */
    protected Timer timerBanner;

    /**
     * Modal counterparts of the banner timestamps. The action branches call dismissModalDialog
     * before they report, so the dismissal time is already set when the visible time is computed.
     */
    protected Long displayTimeModal;
    protected Long dismissalTimeModal;
    /**
     * The most recently created modal. The back-key listener and dismissModalDialog both read this
     * field, so showing a second modal before the first is dismissed replaces the reference.
     */
    AlertDialog modalDialog;
    Timer timerModal;

    /**
     * Only stores its arguments; no request is made until triggerInAppEvent is called.
     */
    public InApp(Context context,
                 DeviceManager deviceManager,
                 EventBus eventBus,
                 NetworkManager networkManager,
                 NetworkRequestFactoryProducer networkRequestProducer,
                 SSLSocketFactory sslSocketFactory,String actionType) {

        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
        this.deviceManager = deviceManager;
        this.actionType = actionType;
    }

    /**
     * Builds one request per triggered event. The command object is given the context and action
     * type, its attribute map is filled with stored user, device and alias values, and the request
     * is sent only when both the app ID and the tenant ID are non-empty; otherwise an error is
     * logged.
     */
    void triggerInAppEvent(Context ctx, String triggeredEvent) {
        this.context = ctx;
        // The command type has the same simple name as this class, which is why it is written with
        // its full package name here.
        com.melrerel.internal.inapp.api.command.InApp nativeInApp = new com.melrerel.internal.inapp.api.command.InApp(triggeredEvent);
        nativeInApp.context = ctx;
        nativeInApp.setActionType(actionType);
        HashMap<String, String> deviceAttributesDMC = nativeInApp.getDmcMapAttributes();
        // Both IDs default to an empty string, so a missing value fails the non-empty checks below
        // and no request is sent.
        String tenantID = SharedPreferenceUtil.getInstance(context).getTenantId("");
        String appID = SharedPreferenceUtil.getInstance(context).getAppId("");
        if (appID != null && !appID.isEmpty()) {
            if (tenantID != null && !tenantID.isEmpty()) {
                // Each stored value is put into the attribute map only when its key is present and
                // its value is non-empty; for example, a map without UDIDHashed leaves device_id
                // out.
                Map<String, String> deviceInfoDMC = SharedPreferenceUtil.getInstance(context).getDMCDeviceInfoMapfromSP();
                if (deviceInfoDMC.containsKey("dmcUserId") && !deviceInfoDMC.get("dmcUserId").equalsIgnoreCase("")) {
                    // user_id is passed through UiUtils.getDmcUserId rather than stored as read.
                    deviceAttributesDMC.put("user_id", UiUtils.getDmcUserId(deviceInfoDMC.get("dmcUserId")));
                }
                if (deviceInfoDMC.containsKey("UDIDHashed") && !deviceInfoDMC.get("UDIDHashed").equalsIgnoreCase("")) {
                    deviceAttributesDMC.put("device_id", deviceInfoDMC.get("UDIDHashed"));
                }
                if (deviceInfoDMC.containsKey("alias") && !deviceInfoDMC.get("alias").equalsIgnoreCase("")) {
                    String alias = deviceInfoDMC.get("alias");
                    // The stored alias only decides whether an alias entry is added at all. When
                    // the singleton exists, its current alias replaces the stored value.
                    if (Melrerel.instance() != null)
                        alias = Melrerel.instance().getAlias();
                    deviceAttributesDMC.put("alias", alias);
                }
                // The producer picks a factory for this command, and that factory builds the
                // request from the same command object.
                NetworkRequestFactory factory = networkRequestProducer.getNetworkRequestFactory(nativeInApp);
                NetworkRequest deviceInfoRequest = factory.createNetworkRequest(nativeInApp);
                // On NoNetworkException the stack trace is printed and no listener is subscribed,
                // so showInApps is never reached for this trigger.
                try {
                    sendRequest(deviceInfoRequest);
                } catch (NoNetworkException e) {
                    e.printStackTrace();
                }
            } else {
                devLog.e("Null tenant id received. Please check config file");
            }
        } else {
            devLog.e("Null app id received. Please check config file");
        }
    }

    /**
     * The subscription can only be made after sendRequest returns, because the event key is
     * derived from the returned request id. The response is then delivered to onRequestSuccess
     * under that key.
     */
    private void sendRequest(NetworkRequest deviceInfoRequest) throws NoNetworkException {
        long requestId = networkManager.sendRequest(deviceInfoRequest, null, sslSocketFactory);
        String requestEventKey = NetworkManager.EventKeyBuilder.getKey(requestId);
        eventBus.subscribe(onRequestSuccess, requestEventKey, NetworkResponse.class);
    }

    /**
     * A single listener instance serves all requests. Each callback unsubscribes only the key it
     * fired for, so every subscription is used once while other pending requests stay subscribed.
     */
    private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {

        @Override
        public void onEvent(String eventKey, NetworkResponse networkResponse) {
            eventBus.unsubscribe(this, eventKey);
            showInApps(networkResponse);
        }

        @Override
        public void onException(String eventKey, Exception exception) {
            // On failure the exception is only logged; nothing is shown and no retry is made.
            eventBus.unsubscribe(this, eventKey);
            devLog.d("get device info for DMC failed", exception.getMessage());
            devLog.e(exception, "Get device info failed");
        }
    };

    /**
     * Receives each successful response from triggerInAppEvent's request; what is shown is decided
     * by the subclass.
     */
    protected abstract void showInApps(NetworkResponse networkResponse);

    /**
     * The dismissal time is recorded first, so any report sent below measures from display to this
     * call. Removing the view is posted to the UI thread because the timeout task calls this
     * method from the Timer thread. Stats are sent only when the view is still attached and
     * isSendStats is true, passing both defaultEventType and eventType through to the report.
     */
    public void dismissBanner(Activity ctx, View bannerView, WindowManager windowManager, int templateId, String eventId, String eventType, String url, boolean isSendStats, String defaultEventType) {
        devLog.d("  T", "dismissBanner");
        dismissalTimeBanner = UiUtils.getCurrentTime();
        // Once the banner has already been removed, a later call, for example from the timeout
        // after a user dismissal, only cancels the timer.
        if (ViewCompat.isAttachedToWindow(bannerView)) {
            if (windowManager != null) {
                ctx.runOnUiThread(new Runnable() {
                    public void run() {
                        // The view is detached synchronously, and then the orientation saved in
                        // preferences is restored, undoing lockOrientationForAWhile.
                        windowManager.removeViewImmediate(bannerView);
                        try {
                            ctx.setRequestedOrientation(SharedPreferenceUtil.getInstance(ctx).getOrientation());
                        } catch (Exception e) {
                            // If reading or applying the saved orientation throws, rotation is
                            // handed back to the system.
                            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }

                });


            }
            if (isSendStats)
                InAppUtil.reportInappEvents(ctx, templateId, eventId, defaultEventType, UiUtils.getMessageVisibleTimeStamp(displayTimeBanner, dismissalTimeBanner), eventType, url);
        }
        // This runs on every call, so a pending timeout cannot fire after the banner has been
        // closed by the user or by a link.
        if (timerBanner != null)
            timerBanner.cancel();
    }

    /**
     * Unlike dismissBanner, this runs entirely on the calling thread, closes the dialog only if it
     * is showing, and, when isSendStats is true, always reports ia_message_dismissal with
     * eventType as the extra value. The order is: record the time, close the dialog, cancel the
     * timer, restore orientation, report.
     */
    public void dismissModalDialog(Activity ctx, int templateId, String eventId, String eventType, String url, boolean isSendStats) {
        dismissalTimeModal = UiUtils.getCurrentTime();
        devLog.d("  T", "dismissModalDialog");
        if (modalDialog != null) {
            // The isShowing check makes repeated calls, such as a back key after the close icon,
            // close the dialog only once.
            if (modalDialog.isShowing()) {
                modalDialog.dismiss();
            }
        }
        if (timerModal != null) {
            timerModal.cancel();
        }

        try {
            ctx.setRequestedOrientation(SharedPreferenceUtil.getInstance(ctx).getOrientation());
        } catch (Exception e) {
            // Same fallback as for the banner: if restoring the saved orientation throws, the
            // system chooses the orientation.
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // The report is sent even if the dialog was no longer showing, as long as isSendStats is
        // true.
        if (isSendStats)
            InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_dismissal", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), eventType, url);
    }

    /**
     * Builds and shows a WebView dialog for one message. The spinner is shown until the HTML
     * finishes loading, link clicks are routed to dismiss or act, and the dialog is closed by the
     * close icon, the back key, a load error or an optional timeout. triger is forwarded only into
     * deep and custom link URIs.
     */
    public void showModalTypeDialog(final Activity ctx, Behaviour behaviour, Location location, String htmlContent, final int templateId, final String eventId, boolean showFullScreen, String triger) {
        displayTimeModal = UiUtils.getCurrentTime();
        InAppUtil.lockOrientationForAWhile(ctx);

        float w;
        float h;

        // Location values are percentages of the screen size; for example, a width of 80 on a
        // screen 1080 pixels wide gives 864.
        w = (float) (location.getWidth() / 100.0) * InAppUtil.getWidth(ctx);
        h = (float) (location.getHeight() / 100.0) * InAppUtil.getHeight(ctx);
        AlertDialog.Builder dialogBuilder;
        // In full screen mode the percentages are ignored and the whole screen size is used,
        // together with a separate theme.
        if (showFullScreen) {
            dialogBuilder = new AlertDialog.Builder(ctx, R.style.FullScreeenDialogTheme);
            w = InAppUtil.getWidth(ctx);
            h = InAppUtil.getHeight(ctx);
        } else {
            dialogBuilder = new AlertDialog.Builder(ctx, R.style.ModalDialogTheme);

        }

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent; it is attached to the dialog only by setView
        // further down.
        @SuppressWarnings("ConstantConditions") final View dialogView = inflater.inflate(R.layout.dialog_modal_type_inapp, null);

        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.melrerel_default_inbox_message_progress_bar);

        final WebView webView = (WebView) dialogView.findViewById(R.id.melrerel_default_landing_page_webview);

        ImageView dismissDialogImageIcon = (ImageView) dialogView.findViewById(R.id.melrerel_default_landing_page_close_icon);

        devLog.d("Modal width = " + w);
        devLog.d("Modal height = " + h);
        // The WebView stays GONE behind the spinner until onPageFinished reports a URL other than
        // about:blank.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        dialogBuilder.setTitle("");
        devLog.d("webview hidden");

        // JavaScript and DOM storage are enabled for the message HTML, and LOAD_NO_CACHE makes
        // every show load the resources again rather than use cached copies.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // The transparent WebView background, together with the transparent window background set
        // after show, lets areas the HTML leaves empty show the activity behind.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                /* You can show a % loaded if you want */
            }

            // Alerts are confirmed at once and true is returned, so no alert dialog appears and
            // the script continues.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The displayed statistic is sent each time a page load starts. Because every
                // navigation is intercepted below, this normally happens once per message.
                Melrerel.instance().triggerStatistcs(ctx, UiUtils.getInAppStatisticsRequestObject(templateId, eventId, "ia_message_displayed", null, null, null));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error closes the modal and reports a dismissal with content_load_error
                // as the event type.
                super.onReceivedError(view, errorCode, description, failingUrl);
                devLog.d("  T", "onReceivedError");
                dismissModalDialog(ctx, templateId, eventId, "content_load_error", null, true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The superclass's default handling cancels the load; the modal is then closed and
                // reported in the same way as a load error.
                super.onReceivedSslError(view, handler, error);
                devLog.d("  T", "onReceivedSslError");
                dismissModalDialog(ctx, templateId, eventId, "content_load_error", null, true);
            }

            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                String protocol, server, path, query, link;
                protocol = uri.getScheme();
                server = uri.getAuthority();
                path = uri.getPath();
                query = uri.getEncodedQuery();
                // This link value is only logged. Each branch reads link again from the map that
                // splitQuery builds from the still-encoded query.
                link = uri.getQueryParameter("link");
                devLog.d("protocol = " + protocol);
                devLog.d("server = " + server);
                devLog.d("path = " + path);
                devLog.d("query = " + query);
                devLog.d("link = " + link);

                if (!TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase(APX_ACTION)) {
                    // An apxAction link with an empty or unrecognised host closes nothing; it only
                    // blocks the navigation.
                    if (!TextUtils.isEmpty(server)) {
                        if (server.equalsIgnoreCase(DISMISS)) {  //Dismiss
                            // This is the only apxAction branch that reports a plain dismissal;
                            // the other branches close the modal silently and report their own
                            // event instead.
                            dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, true);
                        } else if (server.equalsIgnoreCase(LANDING_PAGE)) {
                            // The modal is closed before the query is parsed, so a parse failure
                            // further down leaves it closed with nothing opened and nothing
                            // reported.
                            dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, false);
                            try {
                                // Landing_page logic
                                int openInAppVal = -1;
                                String urlToLoad = "";
                                // Values arrive as lists, and the code strips the brackets from
                                // their toString. For example, link=foo gives [foo] and then foo,
                                // while a repeated key such as openInApp=1&openInApp=1 gives 1, 1,
                                // which parseInt rejects.
                                queryPairs = InAppUtil.splitQuery(query);
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("   MAP Key = " + entry.getKey() + ",    MAP Value = " + entry.getValue());

                                    if (!TextUtils.isEmpty(entry.getKey())) {

                                        if (entry.getKey().equalsIgnoreCase("openInApp")) {
                                            // A non-numeric value throws NumberFormatException,
                                            // which the catch below absorbs, so nothing opens.
                                            openInAppVal = Integer.parseInt(entry.getValue().toString().replace("[", "").replace("]", ""));
                                        }

                                        if (entry.getKey().equalsIgnoreCase("link")) {
                                            urlToLoad = entry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }


                                // Only the value 1 opens the in-app LandingPage. A missing
                                // openInApp key keeps -1 and takes the external browser path.
                                if (openInAppVal == 1) {

                                    if (!TextUtils.isEmpty(urlToLoad)) {

                                        // In this branch the report is sent before the activity is
                                        // launched, and only when a link is present.
                                        InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_landing_page_internal", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, urlToLoad);
                                        Intent launchIntent = new Intent(ctx, LandingPage.class);
                                        launchIntent.setData(Uri.parse(urlToLoad));
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        ctx.startActivity(launchIntent);
                                    }
                                } else {

                                    if (!TextUtils.isEmpty(urlToLoad)) {
                                        if (!urlToLoad.startsWith("http://") && !urlToLoad.startsWith("https://")) {
                                            urlToLoad = "http://" + urlToLoad;
                                        }
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad));
                                        context.startActivity(browserIntent);
                                        // The report comes after startActivity, so if the launch
                                        // throws, no landing page event is sent.
                                        InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, urlToLoad);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (server.equalsIgnoreCase(APP_STORE)) {
                            // The link value is treated as a package name. The store app is tried
                            // first through the market scheme, and if no app handles that scheme,
                            // the store's web page is opened instead.
                            dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, false);
                            try {
                                //AppStore logic
                                String linktoPass = "";
                                queryPairs = InAppUtil.splitQuery(query);
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("   MAP Key = " + entry.getKey() + ",    MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        if (entry.getKey().equalsIgnoreCase("link")) {
                                            linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(linktoPass)) {
                                    devLog.d("AppStore : Hence Open the playstore for this packageName = " + linktoPass);
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + linktoPass)));
                                    } catch (ActivityNotFoundException anfe) {
                                        // This fallback runs only on ActivityNotFoundException.
                                        // Any other failure reaches the outer catch and skips the
                                        // report.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + linktoPass)));
                                    }
                                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_app_store", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, linktoPass);
                                }


                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (server.equalsIgnoreCase(DEEPLINK)) {  //DeepLink Logic
                            dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, false);
                            try {
                                String linktoPass = "";
                                queryPairs = InAppUtil.splitQuery(query);
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("   MAP Key = " + entry.getKey() + ",    MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        if (entry.getKey().equalsIgnoreCase("link")) {
                                            linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(linktoPass)) {
                                    devLog.d("DEEPLINK : Hence pass the link to client App = " + linktoPass);
                                    Intent launchIntent = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING + Uri.encode(linktoPass, ":/?=@") + "&message_id=" + templateId + "&event_trigger=" + triger));
                                    if (null != launchIntent) {
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(launchIntent);

                                    } else {
                                        devLog.d("Push launch intent is null");
                                    }

                                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_deep_link", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, linktoPass);
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else if (server.equalsIgnoreCase(CUSTOM)) {  //Custom Logic
                            dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, false);
                            try {
                                String linktoPass = "";
                                queryPairs = InAppUtil.splitQuery(query);
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("   MAP Key = " + entry.getKey() + ",    MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        if (entry.getKey().equalsIgnoreCase("link")) {
                                            linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(linktoPass)) {
                                    devLog.d("CUSTOM : Hence pass the link to client App = " + linktoPass);
                                    Intent launchIntent = new Intent(APX_LAUNCH_CUSTOM_ACTION, Uri.parse(APX_CUSTOM_DEEPLINK_STRING + Uri.encode(linktoPass, ":/?=@") + "&message_id=" + templateId + "&event_trigger=" + triger));
                                    if (null != launchIntent) {
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(launchIntent);

                                    } else {
                                        devLog.d("Push launch intent is null");
                                    }

                                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_custom_action", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, linktoPass);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    // Any other scheme, such as an https link tapped in the HTML, closes the modal
                    // without a dismissal event. It is reported as an external landing page and
                    // handed to whatever app views that URI.
                    dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, false);
                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, url);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ctx.startActivity(browserIntent);
                }
                // Returning true in every case keeps the WebView on the message content, including
                // unrecognised apxAction hosts.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Content loaded through loadData finishes with a data URL rather than
                // about:blank, which is what reveals the WebView here.
                if (!ABOUT_BLANK.equals(url)) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                devLog.d("page loaded, show webview", url);
            }

        });

        // The close icon reports a user dismissal, with stats.
        dismissDialogImageIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, true);
            }
        });


        // Passing base64 keeps loadData from reading characters such as # or % in the HTML as URL
        // syntax. getBytes uses the platform default charset, which is UTF-8 on Android and
        // matches the declared charset.
        String encodedHtml = Base64.encodeToString(htmlContent.getBytes(), Base64.NO_PADDING);
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");


        dialogBuilder.setView(dialogView);
        // The dialog is not cancelable, so this listener is what turns the back key into a
        // reported dismissal. It consumes the key only while the dialog is showing, and a later
        // key event returns false.
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
                    if (modalDialog != null) {
                        if (modalDialog.isShowing()) {
                            dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, true);
                            return true;

                        }
                    }
                }
                return false;
            }
        });

        try {
            // If any step in this block throws, the catch closes the dialog without stats and
            // notifies the dismissal listener.
            modalDialog = dialogBuilder.create();
            // Touching outside the dialog or pressing back cannot cancel it silently; closing
            // always goes through dismissModalDialog.
            modalDialog.setCancelable(false);
            // requestFeature has to come before show, because window features cannot be requested
            // once the content has been set.
            modalDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            modalDialog.show();
            // The size is applied after show so that the theme's sizing, applied when the dialog
            // is shown, does not replace the computed width and height.
            modalDialog.getWindow().setLayout((int) w, (int) h);
            modalDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // A display time of 0 means no auto-dismiss; otherwise the value is in seconds, for
            // example 5 gives 5000 ms.
            if (behaviour.getDisplaySeconds() != 0) {
                timerModal = new Timer();
                timerModal.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer thread and reports timeout_expiration as the
                        // event type.
                        dismissModalDialog(ctx, templateId, eventId, "timeout_expiration", null, true);
                    }
                }, (behaviour.getDisplaySeconds() * 1000));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The dialog never showed, so the queue moves on to the next message.
            dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, false);
            // The listener is told about the failure with false as the third argument, and only if
            // one is registered.
            if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId, eventId, false);
        }

    }

    /**
     * Shows one message as a sub-panel window attached to the activity's window rather than as a
     * dialog. The code for links, errors and the timeout matches showModalTypeDialog, but every
     * path closes through dismissBanner. Touches outside the banner reach the activity, and the
     * back key is handled through onUnhandledKeyEvent.
     */
    public void showInAppBanner(final Activity ctx, Behaviour behaviour, com.melrerel.internal.inapp.nativemodel.Location location, String htmlContent, int position, final int templateId, final String eventId, String triger) {
        displayTimeBanner = UiUtils.getCurrentTime();
        InAppUtil.lockOrientationForAWhile(ctx);

        // The WindowManager comes from the activity's base context; if it is null, the view is
        // never added and dismissBanner only cancels the timer.
        final WindowManager windowManager = (WindowManager) ctx.getBaseContext().getSystemService(Context.WINDOW_SERVICE);

        float w;
        float h;


        w = (float) (location.getWidth() / 100.0) * InAppUtil.getWidth(ctx);
        h = (float) (location.getHeight() / 100.0) * InAppUtil.getHeight(ctx);

        // A sub-panel window needs the token of a parent window, which is set further down.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        layoutParams.width = (int) w;
        layoutParams.height = (int) h;
        int actionBarHeight = 0;
        // At the top, the status bar height is added to the window height and later used as the
        // top margin of the inner layout, so the content keeps the computed height below the
        // status bar; for example, h 200 and a status bar of 63 give a window height of 263.
        if (position == BANNER_POSITION_BOTTOM) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else {

            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            actionBarHeight = InAppUtil.getStatusBarHeight(ctx);
            layoutParams.height = ((int) h) + actionBarHeight;
        }

        // FLAG_NOT_FOCUSABLE keeps key focus with the activity and also makes the window not
        // touch-modal, so touches outside the banner reach the activity. The remaining flags lay
        // the banner out over the whole screen, including the status bar area.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        // The token of the activity's decor view makes the banner a child window of this activity.
        layoutParams.token = ctx.getWindow().getDecorView().getRootView().getWindowToken();
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("ConstantConditions") final View bannerView = inflater.inflate(R.layout.dialog_banner_type_inapp, null);

        ProgressBar progressBar = (ProgressBar) bannerView.findViewById(R.id.melrerel_default_inbox_message_progress_bar);

        final WebView webView = (WebView) bannerView.findViewById(R.id.banner_melrerel_default_landing_page_webview);

        RelativeLayout sub_view = (RelativeLayout) bannerView.findViewById(R.id.sub_view);
        ImageView dismissDialogImageIcon = (ImageView) bannerView.findViewById(R.id.melrerel_default_landing_page_close_icon);


        // Only exactly BANNER_POSITION_TOP offsets the content, pushing it below the status bar by
        // the same height that was added to the window.
        if (position == BANNER_POSITION_TOP) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, actionBarHeight, 0, 0);
            sub_view.setLayoutParams(lp);
        }

        // The WebView settings match the modal's, except that no transparent background is set
        // here.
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
            public void onProgressChanged(WebView view, int progress) {
                /* You can show a % loaded if you want */
            }

            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.confirm();
                return true;
            }
        });


        // User dismissals report ia_message_dismissal with user_dismissed as the event type.
        dismissDialogImageIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "user_dismissed", null, true, "ia_message_dismissal");
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Melrerel.instance().triggerStatistcs(ctx, UiUtils.getInAppStatisticsRequestObject(templateId, eventId, "ia_message_displayed", null, null, null));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                devLog.d("  T", "onReceivedError");
                // Load errors report ia_message_not_displayed here, where the modal reports a
                // dismissal.
                dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "content_load_error", null, true, "ia_message_not_displayed");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                devLog.d("  T", "onReceivedSslError");
                dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "content_load_error", null, true, "ia_message_not_displayed");
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "user_dismissed", null, true, "ia_message_dismissal");
                super.onUnhandledKeyEvent(view, event);
            }

            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                String protocol, server, path, query, link;
                protocol = uri.getScheme();
                server = uri.getAuthority();
                path = uri.getPath();
                query = uri.getEncodedQuery();
                link = uri.getQueryParameter("link");
                devLog.d("protocol = " + protocol);
                devLog.d("server = " + server);
                devLog.d("path = " + path);
                devLog.d("query = " + query);
                devLog.d("link = " + link);

                if (!TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase(APX_ACTION)) {
                    if (!TextUtils.isEmpty(server)) {
                        if (server.equalsIgnoreCase(DISMISS)) {  //Dismiss
                            dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "user_dismissed", null, true, "ia_message_dismissal");
                        } else if (server.equalsIgnoreCase(LANDING_PAGE)) {
                            try {
                                // Stats are off because this branch reports its own landing page
                                // event below.
                                dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "user_dismissed", null, false, "ia_message_dismissal");
                                // Landing_page logic
                                int openInAppVal = -1;
                                String urlToLoad = "";
                                queryPairs = InAppUtil.splitQuery(query);
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("   MAP Key = " + entry.getKey() + ",    MAP Value = " + entry.getValue());

                                    if (!TextUtils.isEmpty(entry.getKey())) {

                                        if (entry.getKey().equalsIgnoreCase("openInApp")) {
                                            openInAppVal = Integer.parseInt(entry.getValue().toString().replace("[", "").replace("]", ""));
                                        }

                                        if (entry.getKey().equalsIgnoreCase("link")) {
                                            urlToLoad = entry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }


                                if (openInAppVal == 1) {

                                    // This report is sent even when link is empty, in which case
                                    // nothing is launched.
                                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_landing_page_internal", UiUtils.getMessageVisibleTimeStamp(displayTimeBanner, dismissalTimeBanner), null, urlToLoad);

                                    if (!TextUtils.isEmpty(urlToLoad)) {
                                        Intent launchIntent = new Intent(ctx, LandingPage.class);
                                        launchIntent.setData(Uri.parse(urlToLoad));
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        ctx.startActivity(launchIntent);
                                    }
                                } else {

                                    if (!TextUtils.isEmpty(urlToLoad)) {
                                        if (!urlToLoad.startsWith("http://") && !urlToLoad.startsWith("https://")) {
                                            urlToLoad = "http://" + urlToLoad;
                                        }
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad));
                                        // The browser is launched from the Activity argument here,
                                        // where the modal's external branch uses the context
                                        // field.
                                        ctx.startActivity(browserIntent);
                                        InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTimeBanner, dismissalTimeBanner), null, urlToLoad);
                                    }

                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (server.equalsIgnoreCase(APP_STORE)) {
                            // This matches the modal's store branch, except that both launches use
                            // the Activity argument.
                            dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "user_dismissed", null, false, "ia_message_dismissal");
                            try {
                                //AppStore logic
                                String linktoPass = "";
                                queryPairs = InAppUtil.splitQuery(query);
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("   MAP Key = " + entry.getKey() + ",    MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        if (entry.getKey().equalsIgnoreCase("link")) {
                                            linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(linktoPass)) {
                                    devLog.d("AppStore : Hence Open the playstore for this packageName = " + linktoPass);
                                    try {
                                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + linktoPass)));
                                    } catch (ActivityNotFoundException anfe) {
                                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + linktoPass)));
                                    }
                                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_app_store", UiUtils.getMessageVisibleTimeStamp(displayTimeBanner, dismissalTimeBanner), null, linktoPass);
                                }


                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (server.equalsIgnoreCase(DEEPLINK)) {  //DeepLink Logic
                            // The URI is built as in the modal's deep link branch, with the
                            // banner's timestamps used in the report.
                            dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "user_dismissed", null, false, "ia_message_dismissal");
                            try {
                                String linktoPass = "";
                                queryPairs = InAppUtil.splitQuery(query);
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("   MAP Key = " + entry.getKey() + ",    MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        if (entry.getKey().equalsIgnoreCase("link")) {
                                            linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(linktoPass)) {
                                    devLog.d("DEEPLINK : Hence pass the link to client App = " + linktoPass);
                                    Intent launchIntent = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING + Uri.encode(linktoPass, ":/?=@") + "&message_id=" + templateId + "&event_trigger=" + triger));
                                    if (null != launchIntent) {
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(launchIntent);

                                    } else {
                                        devLog.d("Push launch intent is null");
                                    }

                                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_deep_link", UiUtils.getMessageVisibleTimeStamp(displayTimeBanner, dismissalTimeBanner), null, linktoPass);
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else if (server.equalsIgnoreCase(CUSTOM)) {  //Custom Logic
                            // The custom link is handled as in the modal branch, launched from the
                            // context field.
                            dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "user_dismissed", null, false, "ia_message_dismissal");
                            try {
                                String linktoPass = "";
                                queryPairs = InAppUtil.splitQuery(query);
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("   MAP Key = " + entry.getKey() + ",    MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        if (entry.getKey().equalsIgnoreCase("link")) {
                                            linktoPass = entry.getValue().toString().replace("[", "").replace("]", "");
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(linktoPass)) {
                                    devLog.d("CUSTOM : Hence pass the link to client App = " + linktoPass);
                                    Intent launchIntent = new Intent(APX_LAUNCH_CUSTOM_ACTION, Uri.parse(APX_CUSTOM_DEEPLINK_STRING + Uri.encode(linktoPass, ":/?=@") + "&message_id=" + templateId + "&event_trigger=" + triger));
                                    if (null != launchIntent) {
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(launchIntent);

                                    } else {
                                        devLog.d("Push launch intent is null");
                                    }

                                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_custom_action", UiUtils.getMessageVisibleTimeStamp(displayTimeBanner, dismissalTimeBanner), null, linktoPass);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    // Other schemes close the banner without a dismissal event, report an external
                    // landing page and then open the URI.
                    dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "user_dismissed", null, false, "ia_message_dismissal");
                    InAppUtil.reportInappEvents(ctx, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTimeBanner, dismissalTimeBanner), null, url);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ctx.startActivity(browserIntent);
                }
                // Always true, so the banner's WebView never navigates away from its content.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!ABOUT_BLANK.equals(url)) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                devLog.d("page loaded, show webview", url);
            }

        });

        // The load is queued before the view is attached to the window, and the spinner hides it
        // until onPageFinished.
        String encodedHtml = Base64.encodeToString(htmlContent.getBytes(), Base64.NO_PADDING);
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");

        // The timer below is scheduled even when the WindowManager is null; in that case
        // dismissBanner finds the view detached and only cancels the timer.
        if (windowManager != null)
            windowManager.addView(bannerView, layoutParams);


        // 0 disables the timeout; otherwise the banner closes after that many seconds, and the
        // task runs on the Timer thread while dismissBanner posts the removal to the UI thread.
        if (behaviour.getDisplaySeconds() != 0) {
            timerBanner = new Timer();
            timerBanner.schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissBanner(ctx, bannerView, windowManager, templateId, eventId, "timeout_expiration", null, true, "ia_message_dismissal");

                }
            }, (behaviour.getDisplaySeconds() * 1000));
        }

    }


}
