/*
 * Parses an in-app network response into two queues, native messages and web messages, and shows
 * them one at a time. The head of the native queue is shown first, and web messages follow once
 * the native queue runs empty. A registered dismissal listener advances the queues: it drops the
 * finished template and shows the next head, or, when its stats flag is set, reports every
 * remaining message as not displayed and clears the queues. While either queue is non-empty, a new
 * response is reported as not displayed instead of being queued. Native messages are built from
 * inflated layouts: modals and full screens as AlertDialogs, banners as views added through the
 * WindowManager. Their buttons dismiss the message and then open a landing page, an app store page
 * or a deep link.
 */
package com.melrerel.internal.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppMessage;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.inapp.nativemodel.Behaviour;
import com.melrerel.internal.inapp.nativemodel.InAppButton;
import com.melrerel.internal.inapp.nativemodel.Location;
import com.melrerel.internal.inapp.nativemodel.Message;
import com.melrerel.internal.inapp.nativemodel.NativeInAppResponse;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.sdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocketFactory;

public class NativeInAppEventService extends InApp {

    /**
     * Handed to the InApp constructor as this service's action type.
     */
    private static final String actionType = "nativeinapp";
    /**
     * Native queue. Index 0 is the message on screen or about to be shown, and a non-empty list
     * makes showInApps reject new responses.
     */
    private List<Message> nativeInAppMessages;
    /**
     * Web queue. Its head is shown only when the native queue is empty, either right away in
     * showInApps or after the native queue drains through the dismissal listener.
     */
    private List<InAppMessage> webInAppMessages;
    /**
     * Type codes of an in-app message.
     */
    private final int FULLSCREEN_TYPE_INAPP = 0;
    private final int BANNER_TYPE_INAPP = 1;
    private final int MODAL_TYPE_INAPP = 2;
    /**
     * Values compared against a message's location position in loadImage; HALFBACKGROUND makes the
     * image take about a third of the dialog height.
     */
    private final int FULLBACKGROUND = 0;
    private final int HALFBACKGROUND = 1;
    /**
     * Passed as loadImage's height argument for banners. The banner branch of loadImage sizes the
     * image from the screen width instead, so this number does not reach the banner's image size.
     */
    private static final int IMAGE_SIZE = 33;

    /**
     * Forwards all dependencies to InApp along with actionType; no other state is set up here.
     */
    public NativeInAppEventService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager,
                                   NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        super(context, deviceManager, eventBus, networkManager,
                networkRequestProducer, sslSocketFactory, actionType);
    }

    @Override
    public void showInApps(NetworkResponse event) {
        try {
            NativeInAppResponse inAppResponse = new Gson().fromJson(event.getBody(), NativeInAppResponse.class);
            // A response with no native list is dropped whole, even when it carries web messages.
            if (inAppResponse == null || inAppResponse.getNativeMessages() == null) {
                return;
            }

            if (nativeInAppMessages != null && !nativeInAppMessages.isEmpty()) {
                //If items are in the list - means even if 1 first message is displaying - trigger message not displayed
                for (int i = 0; i < inAppResponse.getNativeMessages().size(); i++) {
                    //send statistics NOT displayed message
                    Melrerel.instance().triggerStatistcs(context,UiUtils.getInAppStatisticsRequestObject(inAppResponse.getNativeMessages().get(i).getTemplateId(), inAppResponse.getEventId(), "ia_message_not_displayed", null,
                            "other_message_displaying", null));
                }
                return;
            }
            // A response is accepted only when both queues are empty. The lists returned by Gson
            // then become the queues themselves, so the listener's later removals change these
            // same objects.
            if (webInAppMessages == null || webInAppMessages.isEmpty()) {
                nativeInAppMessages = inAppResponse.getNativeMessages();
                webInAppMessages = inAppResponse.getWebMessages();

                //if list is not empty add a dismissal callback
                if (webInAppMessages != null && !webInAppMessages.isEmpty()) {
                    //in case theres one message and no more in one response update event id
                    for (int i = 0; i < webInAppMessages.size(); i++) {
                        // Each message is stamped with the response's event id, so statistics sent
                        // later for queued messages carry the event that produced them.
                        webInAppMessages.get(i).setEvent_id(inAppResponse.getEventId());
                    }
                    webInAppMessages.get(0).setEvent_id(inAppResponse.getEventId());

                    // Registers the listener that advances the queues after a dismissal. This also
                    // runs when native messages are present, so the web list is covered either
                    // way.
                    addInAppMessageDismissalCallback();
                }

                // Native messages take priority. When the native list has entries, only its head
                // is shown now, and web messages wait until the listener finds the native queue
                // empty.
                if (nativeInAppMessages != null && !nativeInAppMessages.isEmpty()) {
                    //in case theres one message and no more in one response update event id
                    for (int i = 0; i < nativeInAppMessages.size(); i++) {
                        nativeInAppMessages.get(i).setEventId(inAppResponse.getEventId());
                    }
                    nativeInAppMessages.get(0).setEventId(inAppResponse.getEventId());

                    addInAppMessageDismissalCallback();
                    //open the dialog
                    triggerNativeInAppDialog(nativeInAppMessages.get(0).getTemplateId(), inAppResponse.getEventId(), nativeInAppMessages.get(0));
                } else if(webInAppMessages.size() > 0){
                    //open the dialog
                    triggerWebInAppDialog(webInAppMessages.get(0).getTemplate_id(),inAppResponse.getEventId(),webInAppMessages.get(0));
                }
            } else {
                //If items are in the list - means even if 1 first message is displaying - trigger message not displayed
                for (int i = 0; i < inAppResponse.getWebMessages().size(); i++) {
                    //send statistics NOT displayed message
                    Melrerel.instance().triggerStatistcs(context,UiUtils.getInAppStatisticsRequestObject(inAppResponse.getWebMessages().get(i).getTemplate_id(), inAppResponse.getEventId(), "ia_message_not_displayed", null,
                            "other_message_displaying", null));
                }
                // The queues are left untouched, so the message already on screen keeps its place.
                return;
            }
        } catch (Exception e) {
            // Any failure, such as a malformed body or a null list read in a branch above, is
            // printed and the whole response is dropped.
            e.printStackTrace();
        }

    }

    /**
     * Picks the dialog theme. Only type 0 gets the full-screen theme; type 2 and any other value
     * get the modal theme.
     */
    private AlertDialog.Builder initDialogTheme(Activity context, Message message) {
        AlertDialog.Builder dialogBuilder = null;
        if (message.getType() == FULLSCREEN_TYPE_INAPP) { //full screen
            dialogBuilder = new AlertDialog.Builder(context, R.style.FullScreeenDialogTheme);
        } else { // modal
            dialogBuilder = new AlertDialog.Builder(context, R.style.ModalDialogTheme);
        }
        return dialogBuilder;
    }

    /**
     * Buttons are wired only when the list holds exactly one or two entries; other sizes wire
     * none. A button with an empty title is skipped, so its view keeps whatever the layout gives
     * it.
     */
    private void initButtonsAction(Activity ctx, final View dialogView, final Message message) {
        //if ONE button
        if (message.getButtons().size() == 1) {
            if (!message.getButtons().get(0).getTitle().isEmpty()) {
                setUpButton(ctx, dialogView, R.id.btn1, message.getButtons().get(0), message.getTemplateId(), message.getEventId());
            }
        } else if (message.getButtons().size() == 2) {
            if (!message.getButtons().get(0).getTitle().isEmpty()) {
                setUpButton(ctx, dialogView, R.id.btn1, message.getButtons().get(0), message.getTemplateId(), message.getEventId());
            }
            if (!message.getButtons().get(1).getTitle().isEmpty()) {
                setUpButton(ctx, dialogView, R.id.btn2, message.getButtons().get(1), message.getTemplateId(), message.getEventId());
            }
        }
    }

    /**
     * Styles one button from its model and hides it when the model is null. Colors go through
     * Color.parseColor, so they must be strings it accepts, such as "#RRGGBB". The click passes
     * the message's event id on as the action's trigger.
     */
    private void setUpButton(Activity context, final View dialogView, int buttonId, final InAppButton button, final Integer templateId, final String eventId) {
        Button btn = dialogView.findViewById(buttonId);

        if (button == null) {
            btn.setVisibility(View.GONE);
            return;
        }

        if (button.getTitle() != null) {
            btn.setText(button.getTitle());
        }
        if (button.getTitleColor() != null) {
            btn.setTextColor(Color.parseColor(button.getTitleColor()));
        }
        if (button.getBackgroundColor() != null) {
            // The background color is applied as a SRC_OVER color filter on the button's existing
            // background drawable rather than by replacing the drawable.
            btn.getBackground().setColorFilter(Color.parseColor(button.getBackgroundColor()), PorterDuff.Mode.SRC_OVER);
        }
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireAction(context, dialogView, button.getAction(), button.getLink(), button.getOpenInApp(), templateId, eventId);
            }
        });
    }

    /**
     * Matches the action name case-insensitively against landingPage, appStore and deepLink, and
     * does nothing for any other name, so the message then stays open. Each handled action
     * dismisses the message first and then starts the target. With an empty link, the landing-page
     * and deep-link paths still dismiss but open and report nothing.
     */
    private void fireAction(final Activity ctx, final View dialogView, final String apxAction, final String link, final Boolean openInApp
            , final Integer templateId, final String trigger) {

        if (apxAction.equalsIgnoreCase("landingPage")) {
            dismissMessage(ctx, dialogView, templateId, trigger);
            if (openInApp) { //open in app
                if (!TextUtils.isEmpty(link)) {
                    // The visible-time value is derived from displayTimeModal, stamped when the
                    // message was shown, and dismissalTimeModal.
                    InAppUtil.reportInappEvents(ctx, templateId, trigger, "ia_message_landing_page_internal", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null,link);
                    Intent launchIntent = new Intent(ctx, LandingPage.class);
                    launchIntent.setData(Uri.parse(link));
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ctx.startActivity(launchIntent);
                }

            } else {              // open in external
                if (!TextUtils.isEmpty(link)) {
                    InAppUtil.reportInappEvents(ctx, templateId, trigger, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null,link);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // The external view intent is started from the service's own context rather
                    // than ctx, and no flags are added to it.
                    context.startActivity(browserIntent);
                }
            }
        } else if (apxAction.equalsIgnoreCase("appStore")) {
            dismissMessage(ctx, dialogView, templateId, trigger);
            // The link is treated as a package name: "abc" becomes the market URI with id=abc. If
            // no app handles the market scheme, ActivityNotFoundException switches to the Play
            // Store web address with the same id. The statistic is sent after either path, even
            // for an empty link.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + link)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
            }
            InAppUtil.reportInappEvents(ctx, templateId, trigger, "ia_message_app_store", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, link);
        } else if (apxAction.equalsIgnoreCase("deepLink")) {
            dismissMessage(ctx, dialogView, templateId, trigger);
            if (!TextUtils.isEmpty(link)) {
                devLog.d("DEEPLINK : Hence pass the link to client App = " + link);
                // The client app receives this custom action with an apx URI that carries the
                // link, the template id as message_id, and the event id as event_trigger. The link
                // is encoded before it is concatenated.
                Intent launchIntent = new Intent("com.melrerel.VIEW_DEEPLINK",Uri.parse("apx://deeplink?link=" + Uri.encode(link, ":/?=@") + "&message_id=" + templateId + "&event_trigger=" + trigger));
                if(launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(launchIntent);
                }
                else{
                    devLog.d("Push launch intent is null");
                }
                InAppUtil.reportInappEvents(ctx, templateId, trigger, "ia_message_deep_link", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, link);
            }
        }
    }


    /**
     * Closes the message a button sits on, without statistics (the action reports its own). A
     * banner is a window of its own and is removed as well.
     */
    private void dismissMessage(Activity ctx, View dialogView, int templateId, String trigger) {
        dismissModalDialog(ctx, templateId, trigger, "user_dismissed", null, false);
        // Only the banner layout contains relativeLeyout, so finding that view marks this as a
        // banner that also has to be removed from the WindowManager; for modal views only the
        // dialog path runs.
        if (dialogView.findViewById(R.id.relativeLeyout) != null) {
            dismissBanner(ctx, dialogView, (WindowManager) ctx.getBaseContext().getSystemService(Context.WINDOW_SERVICE), templateId, trigger, "user_dismissed", null, false, "ia_message_dismissal");
        }
    }

    /**
     * Fills the modal or full-screen layout. The two background-img content templates load the
     * picture into the background image view, and every other template uses the inline image view.
     * height is the dialog height, which loadImage uses for half-background sizing.
     */
    private void initNativeModalDialog(View dialogView, Activity ctx, final Message message, float height) {
        RelativeLayout constraintLayout = dialogView.findViewById(R.id.inAppContainer);
        if (constraintLayout != null && message.getTemplateBackgroundColor() != null) {
            constraintLayout.setBackgroundColor(Color.parseColor(message.getTemplateBackgroundColor()));
        }
        if(message.getContentTemplateId().equals("background-img") || message.getContentTemplateId().equals("full-screen background-img")){
            loadImage(ctx, R.id.inAppBackgroundImage, dialogView, message, height);
        }else{
            loadImage(ctx, R.id.inAppImage, dialogView, message, height);
        }

        setUpText(ctx, dialogView, R.id.inAppTitle, message.getTitle(), message.getTitleColor());
        setUpText(ctx, dialogView, R.id.inAppContent, message.getContent(), message.getContentColor());
        setUpImageView(ctx, dialogView, R.id.inAppCloseDialog, message);
        //init buttons
        initButtonsAction(ctx, dialogView, message);
    }


    /**
     * bringToFront keeps the close icon above the images in the same container, so it stays
     * visible and receives taps. Tapping it dismisses with the same arguments as the back key and
     * the display timeout.
     */
    private void setUpImageView(final Activity ctx, final View dialogView, final int closeId, final Message message) {
        ImageView dismissDialogImageIcon = dialogView.findViewById(closeId);
        dismissDialogImageIcon.bringToFront();
        dismissDialogImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissModalDialog(ctx, message.getTemplateId(), message.getEventId(), "user_dismissed", null, true);
            }
        });
    }


    /**
     * Text and color are applied unconditionally, so color must be a string Color.parseColor
     * accepts.
     */
    private void setUpText(Activity ctx, View dialogView, int titleId, String text, String color) {
        TextView title = dialogView.findViewById(titleId);
        title.setText(text);
        title.setTextColor(Color.parseColor(color));
    }


    /**
     * The inbox message is used only to choose between the web and native paths. A newly built,
     * empty model is appended to that queue, and whatever sits at index 0 is shown with the fixed
     * event id "3232". If the queue already had entries, that is the older head, not the appended
     * model.
     */
    public void showInAppForInbox(Context ctx, APXInboxMessage apxInboxMessage) {

        if (!apxInboxMessage.isNativeInApp()) {
            if (webInAppMessages == null) {
                webInAppMessages = new ArrayList<>();
            }
            webInAppMessages.add( new InAppMessage());

            //open the dialog
            triggerWebInAppDialog(webInAppMessages.get(0).getTemplate_id(),"3232", webInAppMessages.get(0));

        } else {

            if (nativeInAppMessages == null) {
                nativeInAppMessages = new ArrayList<>();
            }

            // just for testing ui
            nativeInAppMessages.add(new Message());

            //open the dialog
            triggerNativeInAppDialog(nativeInAppMessages.get(0).getTemplateId(), "3232", nativeInAppMessages.get(0));

        }
    }

    /**
     * Sizes the image view before loading it. For example, a half-background modal or full screen
     * with height 1200 gets 1200 × 0.33 = 396 px. A banner on a 1080 px wide screen gets a square
     * of 356 px, because 356.4 is truncated. Other combinations keep the layout's size.
     */
    private void loadImage(final Activity ctx, final int imageId, View dialogView, final Message message, float height) {

        final ImageView image = dialogView.findViewById(imageId);
        image.setVisibility(View.VISIBLE);
        if ((message.getType() == MODAL_TYPE_INAPP && message.getLocation().getPosition() == HALFBACKGROUND) || (
                message.getType() == FULLSCREEN_TYPE_INAPP && message.getLocation().getPosition() == HALFBACKGROUND)) {
            //if the in-App type is modal so the image View can recive a specipic size
            float h = height * (float) (0.33);
            image.getLayoutParams().height = (int) h;
        } else if (message.getType() == BANNER_TYPE_INAPP) {
            float width = (float) (0.33) * InAppUtil.getWidth(ctx);
            image.getLayoutParams().width = (int) width;
            image.getLayoutParams().height = (int) width;
        }

        Glide.with(ctx).asDrawable().load(Uri.parse(message.getImageURL())).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load hides the view so the text takes its space; returning
                        // false still lets Glide run its own failure handling.
                        image.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the drawable into the view, with the
                        // cross-fade set below.
                        return false;
                    }
                }).transition(DrawableTransitionOptions.withCrossFade()).into(image);
    }

    /**
     * Type 0 is shown as a full-screen dialog, type 1 as a banner and type 2 as a modal. Any other
     * type, or a banner that fails to show, is passed over for the next message. context must be
     * an Activity when the runnable runs, because of the cast.
     */
    private void triggerWebInAppDialog(int templateId, String eventId, InAppMessage inAppMessage) {
        devLog.d("  T", "triggerWebInAppDialog size = " + webInAppMessages.size());

        final String htmlContent = inAppMessage.getContent();
        // The event key is forwarded to the show methods as the trigger, separately from the
        // response's event id.
        final String triger = inAppMessage.getEvent_key();

        if (inAppMessage.getType() == FULLSCREEN_TYPE_INAPP){
            //show full screen
            devLog.d("  T" , "show full screen");
            Handler handler = new Handler(Looper.getMainLooper());
            // Each branch waits delaySeconds × 1000 ms on the main looper before building the UI;
            // for example, 3 gives 3000 ms. The dialogs therefore always open on the main thread,
            // even when this method runs elsewhere.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inAppMessage != null) {
                        showModalTypeDialog((Activity)context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), inAppMessage.getContent(),inAppMessage.getTemplate_id(),eventId, true, triger);
                    }
                }
            }, inAppMessage.getBehaviour().getDelaySeconds() * 1000);


        }else if (inAppMessage.getType() == BANNER_TYPE_INAPP){

            devLog.d("  T" , "show banner");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inAppMessage != null) {
                        try {
                            // The banner receives the HTML content captured before the delay,
                            // together with the message's location position.
                            showInAppBanner((Activity)context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), htmlContent,inAppMessage.getLocation().getPosition(), inAppMessage.getTemplate_id(),eventId, triger);
                        } catch (Exception e) {
                            devLog.d("inAppCrash" + e.getMessage());
                            // The banner never showed, so the queue moves on to the next message.
                            if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
                                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId, false);
                        }
                    }
                }
            }, inAppMessage.getBehaviour().getDelaySeconds() * 1000);


        }else if (inAppMessage.getType() == MODAL_TYPE_INAPP){
            //Show modal
            devLog.d("  T" , "Show modal");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inAppMessage != null) {
                        showModalTypeDialog((Activity)context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), inAppMessage.getContent(),inAppMessage.getTemplate_id(),eventId, false, triger);
                    }
                }
            }, inAppMessage.getBehaviour().getDelaySeconds() * 1000);


        } else if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null) {
            InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplate_id(), eventId, false);
        }
    }

    private void triggerNativeInAppDialog(int templateId, String eventId, final Message inAppMessage) {
        devLog.d("  T", "showNativeInAppMessages size = " + nativeInAppMessages.size());
        // The delay is read when the runnable is posted, and the message type is checked only when
        // it runs: 2 delay seconds gives 2000 ms. The cast needs context to be an Activity at that
        // moment.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Type 1 is a banner, and types 0 and 2 share the modal path. Other types show
                // nothing, and the queue moves on to the next message.
                if (inAppMessage.getType() == BANNER_TYPE_INAPP) {//banner
                    showNativeBannerTypeDialog((Activity)context, inAppMessage.getBehaviour(), inAppMessage, inAppMessage.getLocation(), inAppMessage.getLocation().getPosition());
                } else if (inAppMessage.getType() == FULLSCREEN_TYPE_INAPP || inAppMessage.getType() == MODAL_TYPE_INAPP) {//modal,full screen
                    showNativeModalTypeDialog((Activity)context, inAppMessage.getType(), inAppMessage.getBehaviour(), inAppMessage, inAppMessage.getLocation(),inAppMessage.getTemplateId(),eventId);
                } else if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null) {
                    InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(inAppMessage.getTemplateId(), eventId, false);
                }
            }
        }, inAppMessage.getBehaviour().getDelaySeconds() * 1000);
    }


    /**
     * The listener's stats flag decides between two outcomes. When it is set, every remaining
     * message is reported as not displayed with session_interrupted_error, and both queues are
     * cleared. When it is not set, the next message is shown. Trace with native [A, B] and web
     * [W]: dismissing A without stats leaves [B] and shows B. Dismissing B leaves the native queue
     * empty, so the web step runs. B's id normally matches no web entry, so W stays at the head
     * and is shown.
     */
    private void addInAppMessageDismissalCallback() {
        InAppMessageDismissalCallback inAppMessageDismissalCallback = new InAppMessageDismissalCallback();
        inAppMessageDismissalCallback.addOnInAppMessageDismissalCallback(new InAppMessageDismissalCallback.onInAppMessageDismissalCallback() {
            @Override
            public void onInAppMessageDismissalCallback(int templateId, String eventId, boolean isSendStats) {
                devLog.d("  T", "(native in-app) onInAppMessageDismissalCallback size = " + nativeInAppMessages.size());
                if (isNotNativeListEmpty()) { //there still messages to display
                    if (isSendStats) {
                        removeNativeMessage(templateId); // init the list
                        for (int i = 0; i < nativeInAppMessages.size(); i++) {
                            //send statistics NOT displayed message
                            Melrerel.instance().triggerStatistcs(context,UiUtils.getInAppStatisticsRequestObject(nativeInAppMessages.get(i).getTemplateId(), nativeInAppMessages.get(i).getEventId(), "ia_message_not_displayed", null, "session_interrupted_error", null));
                        }
                        nativeInAppMessages.clear();
                        removeMessageFromWebMessagesList(templateId, eventId, isSendStats);
                    } else { //Trigger the next message
                        if (isNotNativeListEmpty()) {
                            removeNativeMessage(templateId);
                            if (isNotNativeListEmpty()) {
                                //open new dialog
                                //if the list isn't empty and the Dialog closed(timeout over| back pressed
                                triggerNativeInAppDialog(templateId, eventId, nativeInAppMessages.get(0));
                            } else {

                                //handle web messages
                                removeMessageFromWebMessagesList(templateId, eventId, isSendStats);
                            }
                        }
                    }
                } else {

                    //handle web messages
                    removeMessageFromWebMessagesList(templateId, eventId, isSendStats);

                }
            }
        });
    }

    /**
     * Removes every entry with this template id, not only the head; i-- re-checks the index after
     * the list shifts. For example, ids [5, 5, 7] with templateId 5 leave [7].
     */
    private void removeNativeMessage(int templateId) {
        devLog.d("  T", "TemplateId received =  " + templateId);
        for (int i = 0; i < nativeInAppMessages.size(); i++) {
            devLog.d("  T", "TemplateId''s in the list = " + nativeInAppMessages.get(i).getTemplateId());
            if(templateId == nativeInAppMessages.get(i).getTemplateId()){ //if the message with this templateId was removed
                devLog.d("  T", "TemplateId matches in the list ");
                nativeInAppMessages.remove(nativeInAppMessages.get(i));
                i--;
            }
        }
    }

    /**
     * Mirrors the native step for the web queue. When a native template id is passed in,
     * removeWebMessage usually finds nothing to remove, which is how the first web message gets
     * shown after the native queue ends.
     */
    private void removeMessageFromWebMessagesList(int templateId, String eventId, boolean isSendStats) {
        if (webInAppMessages != null && !webInAppMessages.isEmpty()) {
            devLog.d("  T", "(web in-app) onInAppMessageDismissalCallback size = " + webInAppMessages.size());
            if (isSendStats) {
                removeWebMessage(templateId); // init the list
                for (int i = 0; i < webInAppMessages.size(); i++) {
                    //send statistics NOT displayed message
                    Melrerel.instance().triggerStatistcs(context,UiUtils.getInAppStatisticsRequestObject(webInAppMessages.get(i).getTemplate_id(), webInAppMessages.get(i).getEvent_id(), "ia_message_not_displayed", null, "session_interrupted_error", null));
                }

                webInAppMessages.clear();
            } else { //Trigger the next message
                if (isNotWebListEmpty()) {

                    removeWebMessage(templateId);

                    if (isNotWebListEmpty()) {

                        //open new dialog
                        //if the list isn't empty and the Dialog closed(timeout over| back pressed
                        triggerWebInAppDialog(templateId, eventId, webInAppMessages.get(0));
                    }
                }
            }
        }
    }

    /**
     * Removes every web entry with this template id, using the same index step back as
     * removeNativeMessage.
     */
    private void removeWebMessage(int templateId) {
        devLog.d("  T", "TemplateId received =  " + templateId);
        for (int i = 0; i < webInAppMessages.size(); i++) {
            devLog.d("  T", "TemplateId''s in the list = " + webInAppMessages.get(i).getTemplate_id());
            if(templateId == webInAppMessages.get(i).getTemplate_id()){ //if the message with this templateId was removed
                devLog.d("  T", "TemplateId matches in the list ");
                webInAppMessages.remove(webInAppMessages.get(i));
                i--;
            }
        }
    }

    /**
     * True only when the web queue exists and has at least one entry.
     */
    private boolean isNotWebListEmpty() {
        return webInAppMessages != null && !webInAppMessages.isEmpty() && webInAppMessages.size() > 0;
    }

    /**
     * True only when the native queue exists and has at least one entry.
     */
    private boolean isNotNativeListEmpty() {
        return nativeInAppMessages != null && !nativeInAppMessages.isEmpty() && nativeInAppMessages.size() > 0;
    }

    /**
     * Location sizes are percentages of the screen. For example, width 80 on a 1080 px screen
     * gives 864 px, and height 50 on 1920 px gives 960 px. A height of exactly 100 uses the full
     * screen height directly. Only type 2 modals lock the orientation.
     */
    private void showNativeModalTypeDialog(final Activity ctx, Integer type, Behaviour behaviour, final Message message, Location location, final int templateId, final String eventId) {
        displayTimeModal = UiUtils.getCurrentTime();


        if (type == MODAL_TYPE_INAPP) {
            InAppUtil.lockOrientationForAWhile(ctx);
        }
        float w = (float) (location.getWidth() / 100.0) * InAppUtil.getWidth(ctx);
        float h = InAppUtil.getHeight(ctx);
        if (location.getHeight() != 100) { //handle the case present modal with height of the hole screen
            h = (float) (location.getHeight() / 100.0) * h;
        }

        AlertDialog.Builder dialogBuilder = initDialogTheme(ctx, message);

        devLog.d("Modal width = " + w);
        devLog.d("Modal height = " + h);
        LayoutInflater inflater = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE));
        final View dialogView = inflater.inflate(R.layout.dialog_full_screen_2, null);
        initNativeModalDialog(dialogView, ctx, message, h);
        dialogBuilder.setView(dialogView);
        // setCancelable(false) stops back from closing the dialog by itself, so this listener is
        // the only back-key path. It acts only while modalDialog is showing and consumes the key
        // by returning true.
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && modalDialog != null && modalDialog.isShowing()) {
                    dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, true);
                    return true;
                } else {
                    return false;
                }
            }
        });

        try {
            modalDialog = dialogBuilder.create();
            modalDialog.setCancelable(false);
            modalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            modalDialog.getWindow().getAttributes().windowAnimations = R.style.CustomLeftDialogAnimation;
            modalDialog.show();
            // The computed size is applied to the dialog's window after show().
            modalDialog.getWindow().setLayout((int) w, (int) h);

            // Only modals get the rounded background; full screens keep the background from their
            // theme.
            if (message.getType() == MODAL_TYPE_INAPP) {
                modalDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_rectangle);
            }

            // A displaySeconds value of 0 keeps the dialog open until the user closes it.
            // Otherwise a Timer fires after displaySeconds × 1000 ms, for example 10000 for 10,
            // and calls dismissModalDialog on the Timer's own thread.
            if (behaviour.getDisplaySeconds() != 0)//if this is set the in app dismiss after the duration set
            {
                timerModal = new Timer();
                timerModal.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissModalDialog(ctx, templateId, eventId, "timeout_expiration", null, true);
                    }
                }, behaviour.getDisplaySeconds() * 1000);

            }

            // The displayed statistic is sent only after every step above succeeded; a failure
            // jumps to the catch block, so none is sent.
            Melrerel.instance().triggerStatistcs(ctx,UiUtils.getInAppStatisticsRequestObject(templateId, eventId, "ia_message_displayed", null, null, null));
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog never showed, so the queue moves on to the next message.
            dismissModalDialog(ctx, templateId, eventId, "user_dismissed", null, false);
            if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId, eventId, false);
        }
    }


    /**
     * Returns 0 when the system config reports no navigation bar or the dimension resource is
     * missing; otherwise it returns the bar height in pixels.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        if (!hasNavBar(resources)) {
            return 0;
        }
        int id = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    private boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 for a missing resource, so id > 0 is checked before the boolean
        // is read.
        return id > 0 && resources.getBoolean(id);
    }


    /**
     * Stamps both display times and always locks the orientation. Window size comes from location
     * percentages: 10 percent of a 1920 px height is 192 px. A bottom banner adds the navigation
     * bar height, and a top banner adds the status bar height; with a 63 px status bar, the top
     * window is 255 px tall.
     */
    private void showNativeBannerTypeDialog(final Activity ctx, Behaviour behaviour, final Message message, Location location, int position) {

        displayTimeModal = UiUtils.getCurrentTime();
        displayTimeBanner = UiUtils.getCurrentTime();

        InAppUtil.lockOrientationForAWhile(ctx);

        float w = (float) (location.getWidth() / 100.0) * InAppUtil.getWidth(ctx);
        float h = (float) (location.getHeight() / 100.0) * InAppUtil.getHeight(ctx);

        // A sub-panel window has to be attached to a parent window, which is why the token below
        // is taken from the Activity's decor view.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        layoutParams.width = (int) w;
        layoutParams.height = (int) h;
        int actionBarHeight = 0;
        int navigationBar =  getNavigationBarHeight(ctx);

        // A position matching neither constant gets top gravity here but the bottom animation and
        // margins further down, because that later check tests BANNER_POSITION_TOP.
        if (position == UtilStatic.BANNER_POSITION_BOTTOM) {
            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
            layoutParams.height = (int) h + navigationBar;
        } else {
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            actionBarHeight = InAppUtil.getStatusBarHeight(ctx);
            layoutParams.height = (int) h + actionBarHeight;

        }

        layoutParams.flags = 84216072;

        layoutParams.token = ctx.getWindow().getDecorView().getRootView().getWindowToken();


        LayoutInflater inflater = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE));
        final View bannerView = inflater.inflate(R.layout.dialog_banner2, null);

        // The banner root is a ConstraintLayout despite the variable name. Its id is what
        // dismissMessage uses to detect a banner, and it falls back to white when no background
        // color is given.
        ConstraintLayout relativeLayout = bannerView.findViewById(R.id.relativeLeyout);

        if (message.getTemplateBackgroundColor() != null) {
            relativeLayout.setBackgroundColor(Color.parseColor(message.getTemplateBackgroundColor()));
        }else
        {
            relativeLayout.setBackgroundColor(Color.WHITE);
        }
        loadImage(ctx, R.id.bannerImage, bannerView, message, IMAGE_SIZE);
        setUpText(ctx, bannerView, R.id.bannerTitle, message.getTitle(), message.getTitleColor());
        setUpText(ctx, bannerView, R.id.bannerContent, message.getContent(), message.getContentColor());

        ImageView close = bannerView.findViewById(R.id.bannerInAppCloseDialog);
        initButtonsAction(ctx, bannerView, message);
        // The same WindowManager is handed to every dismissBanner call, so the view is removed
        // through the manager that added it.
        final WindowManager windowManager = (WindowManager) ctx.getBaseContext().getSystemService(Context.WINDOW_SERVICE);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBanner(ctx, bannerView, windowManager, message.getTemplateId(), message.getEventId(), "user_dismissed", null, true, "ia_message_dismissal");
            }
        });

        if (position == UtilStatic.BANNER_POSITION_TOP) {
            layoutParams.windowAnimations = R.style.CustomUpDialogAnimation;
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0,actionBarHeight,0,0);
            relativeLayout.setLayoutParams(lp);
        } else {
            layoutParams.windowAnimations = R.style.CustomDownDialogAnimation;
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            // actionBarHeight stays 0 on the bottom path, so a bottom banner gets only the
            // navigation bar height as a margin.
            lp.setMargins(0,actionBarHeight,0,navigationBar);
            relativeLayout.setLayoutParams(lp);
        }
        // When no WindowManager is available, the view is not added, but the timer and the
        // displayed statistic below still run.
        if (windowManager != null) {
            windowManager.addView(bannerView, layoutParams);
        }

        // The timer works as in the modal: 0 keeps the banner until the close icon is tapped, and
        // any other value removes it after displaySeconds × 1000 ms from the Timer thread.
        if (behaviour.getDisplaySeconds() != 0)//if this is set the in app dismiss after the duration set
        {
            timerBanner = new Timer();
            timerBanner.schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissBanner(ctx, bannerView, windowManager, message.getTemplateId(), message.getEventId(), "timeout_expiration", null, true, "ia_message_dismissal");
                }
            }, (behaviour.getDisplaySeconds() * 1000));
        }

        // The displayed statistic is sent once the window has been requested; addView failures are
        // not caught here.
        Melrerel.instance().triggerStatistcs(ctx,UiUtils.getInAppStatisticsRequestObject(message.getTemplateId(), message.getEventId(), "ia_message_displayed", null, null, null));
    }
}
