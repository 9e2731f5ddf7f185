package com.melrerel.internal.inapp.nativemodel;

/**
 * A button of a native in-app {@link Message}. The code gives no JSON keys; the keys chosen are the
 * field names below. action is "landingPage", "appStore" or "deepLink"; link is the URL, package
 * name or deep link; openInApp picks the SDK landing page over the browser (false when absent).
 */
public class InAppButton {

    private String title;
    private String titleColor;
    private String backgroundColor;
    private String action;
    private String link;
    private boolean openInApp;

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public Boolean getOpenInApp() {
        return openInApp;
    }
}
