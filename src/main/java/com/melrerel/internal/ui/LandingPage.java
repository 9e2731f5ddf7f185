/*
 * Shows one URL, taken from the launching intent's data string, in a full-screen WebView, and
 * keeps a progress bar up until a page other than the blank page finishes loading. onCreate
 * configures the view and loads the first URL. onNewIntent reuses the same activity for a new URL
 * by hiding the view and loading the blank page first. Load errors, SSL errors, the back button
 * and the close handler all leave through returnToHome, which restarts the app only when this
 * activity is the task root, then finishes.
 */
package com.melrerel.internal.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.sdk.R;

import java.io.File;

public class LandingPage extends AppCompatActivity {

    private static Logger logger = LoggerFactory.getLogger();
    private static Logger debugLogger = LoggerFactory.getDevLogger();

    /**
     * Loaded between URLs to clear the old page; onPageFinished skips it so the view stays hidden
     * until the real page arrives.
     */
    public static final String BLANK_URL = "about:blank";

    private ProgressBar progressBar;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_landing_page);

        progressBar = (ProgressBar) findViewById(R.id.melrerel_default_inbox_message_progress_bar);
        webView = (WebView) findViewById(R.id.melrerel_default_landing_page_webview);
        final WebSettings webSettings = webView.getSettings();

        // The spinner shows and the web view stays hidden until onPageFinished reports a URL other
        // than the blank page.
        progressBar.setVisibility(View.VISIBLE);

        webView.setVisibility(View.GONE);
        debugLogger.d("webview hidden");

        webSettings.setJavaScriptEnabled(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");


        // 30 * 1024 * 1024 = 31,457,280 bytes.
        webView.getSettings().setAppCacheMaxSize(30 * 1024 * 1024); // 30MB


        File cacheDir = getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        webView.getSettings().setAppCachePath(cacheDir.getPath());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached content even when it has expired, and goes to the
        // network only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error closes the activity instead of showing the WebView's error page.
                returnToHome();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handler cancels the load, so the page is never shown before the
                // activity closes.
                super.onReceivedSslError(view, handler, error);
                returnToHome();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link navigation loads in this same view instead of being handed to another
                // app; returning true tells the WebView that the call was handled.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The blank page loaded by onNewIntent also triggers this callback; skipping it
                // keeps the spinner up until the requested URL finishes.
                if(!BLANK_URL.equals(url)) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                debugLogger.d("page loaded, show webview", url);
            }
        });

        if(getIntent() != null) {
            // The intent's data string is passed to loadUrl exactly as given.
            String filename = getIntent().getDataString();
            webView.loadUrl(filename);
            logger.d("Displaying landing page activity with url", filename);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        debugLogger.d("webview hidden");
        // The old page is hidden and the spinner restored so the previous content is not shown
        // while the new URL loads.
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(BLANK_URL);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first created the activity.
        setIntent(intent);
        String filename = intent.getDataString();
        webView.loadUrl(filename);
        logger.d("Displaying landing page activity with url", filename);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The public View parameter matches the signature needed for an android:onClick handler in a
     * layout.
     */
    public void close(View view) {
        returnToHome();
    }

    @Override
    public void onBackPressed() {
        // Back always leaves the activity instead of stepping back through the WebView history.
        returnToHome();
    }

    private void returnToHome() {
        // When nothing lies beneath this activity in its task, finishing alone would drop the user
        // out of the app, so the app-open intent from UiUtils is started first if one is returned.
        if (isTaskRoot()) {
            Intent intent = UiUtils.getAppOpenIntent(this);
            if (intent != null) {
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
