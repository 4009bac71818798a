/*
 * Builds full-width, focusable popup windows of two kinds: a channel purchase offer and tutorial
 * or agreement hints selected by a hint-type string. Each show method inflates a new layout, wraps
 * it in a new inner PopupWindow kept in popupWindow, fills it through AQuery and returns that
 * window for the caller to display; this object itself is never shown. hintType, channel,
 * popupView, aQuery and popupWindow are shared with the click listeners, so a later show call
 * changes what an earlier popup's buttons act on. Closing a hint stores a first-time flag in the
 * default shared preferences, some hints post events on the app event bus, and the buy button
 * opens the subscription activity.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZHintEvent;
import com.oz.mobile.event.OZRegisterEvent;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.OZSubscriptionActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;

public class OZPopupWindow extends PopupWindow {

    /**
     * The context this popup was constructed with.
     */
    private Context context;
    /**
     * Bound to the most recently inflated popupView.
     */
    private AQuery aQuery;
    private View popupView;
    /**
     * The window the click listeners dismiss.
     */
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    /**
     * Empty means no hint. showBuyChannelPopup resets this to empty, so closing a buy popup
     * records no preference.
     */
    private String hintType = "";
    private Typeface fontSemiBoldCondensed;
    private Typeface fontRegularCondensed;
    private SharedPreferences settings;
    /**
     * Read by the buy content, the buy listener and the "moment" hint; showHintPopup(String)
     * leaves whatever channel was set last.
     */
    private Channel channel;

    public static String getHintTitle(String hint, Context ctx) {
        // Switching on a null hint throws NullPointerException; any unlisted hint,
        // "signup_agreement" included, gets the user agreement title.
        switch (hint) {
            case "moment":
                return ctx.getString(R.string.hint_moment_title);
            case "follow":
                return ctx.getString(R.string.hint_follow_title);
            case "swipe":
                return ctx.getString(R.string.hint_swipe_title);
            case "discover":
                return ctx.getString(R.string.discover_hint_title);
        }
        return ctx.getString(R.string.user_agreement_title);
    }

    public static String getHintText(String hint, Context ctx) {
        // Unlisted hints fall back to the moment text; the "signup_agreement" text is replaced by
        // setUserAgreementText instead.
        switch (hint) {
            case "moment":
                return ctx.getString(R.string.hint_moment_text);
            case "follow":
                return ctx.getString(R.string.hint_follow_text);
            case "swipe":
                return ctx.getString(R.string.hint_swipe_text);
            case "discover":
                return ctx.getString(R.string.discover_hint_text);
        }
        return ctx.getString(R.string.hint_moment_text);
    }

    /**
     * Unlisted hints, including "signup_agreement", get the user agreement button label.
     */
    public static String getHintBtnText(String hint, Context ctx) {
        switch (hint) {
            case "moment":
                return ctx.getString(R.string.hint_moment_btn);
            case "follow":
                return ctx.getString(R.string.hint_follow_btn);
            case "swipe":
                return ctx.getString(R.string.swipe_hint_btn);
            case "discover":
                return ctx.getString(R.string.discover_hint_btn);
        }
        return ctx.getString(R.string.user_agreement_btn);
    }

    public static Drawable getHintIcon(String hint, Context ctx) {
        // "discover" reuses the follow icon; unlisted hints get the logo.
        switch (hint) {
            case "moment":
                return ctx.getResources().getDrawable(R.drawable.intro_moment);
            case "follow":
                return ctx.getResources().getDrawable(R.drawable.intro_follow);
            case "swipe":
                return ctx.getResources().getDrawable(R.drawable.icon_intro_swipe);
            case "discover":
                return ctx.getResources().getDrawable(R.drawable.intro_follow);
        }
        return ctx.getResources().getDrawable(R.drawable.oz_logo);
    }

    /**
     * No window is created here; both typefaces come from asset paths held in string resources.
     */
    public OZPopupWindow(LayoutInflater inflater, Context ctx) {
        this.inflater = inflater;
        context = ctx;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        fontSemiBoldCondensed = Typeface.createFromAsset(
                context.getApplicationContext().getAssets(), context.getString(R.string
                .font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(context.getApplicationContext()
                .getAssets(), context.getString(R.string.font_regular_condensed));
    }

    /**
     * The dismiss listener calls this only for a hint that is neither empty nor
     * "signup_agreement".
     */
    private void setPreferences(String hintType) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String pref = "";
        switch (hintType) {
            case "moment":
                pref = "moment_first_time";
                break;
            case "follow":
                pref = "follow_first_time";
                break;
            case "swipe":
                pref = "swipe_first_time";
                break;
            case "discover":
                pref = "discover_first_time";
                break;
        }
        settings.edit().putBoolean(pref, true).apply();
    }

    /**
     * Needs channel, popupView and aQuery set first, as showBuyChannelPopup does. The brand color
     * tints both the logo box and the buy button, and the channel name is upper-cased and bolded
     * between two resource strings before Html.fromHtml renders it.
     */
    private void initBuyChannelContent() {
        int brandColor = OZUtils.colorStringToColor(channel.getBrandColor());
        RelativeLayout backgroundColor = (RelativeLayout) popupView.findViewById(R.id
                .buy_channel_logo_box);
        backgroundColor.setBackground(new ColorDrawable(brandColor));
        String channelName = channel.getName();
        String imageUrl = channel.getIconUrl();
        // Requests a 128-pixel-wide icon from the image service.
        imageUrl = OZCloudinaryUtil.transform(imageUrl, "w_128");
        String prefix = context.getString(R.string.buy_channel_popup_text_1);
        String suffix = context.getString(R.string.buy_channek_popup_text_2);
        String content = prefix + "<b>" + channelName.toUpperCase() + "</b>" + suffix;
        aQuery.id(R.id.buy_channel_popup_title).text(context.getString(R.string.buy_channel_popup_title)).typeface
                (fontSemiBoldCondensed);
        aQuery.id(R.id.buy_channel_popup_text).text(Html.fromHtml(content)).typeface(fontRegularCondensed);
        // The button label is the buy string, a space, then the formatted recurring price of the
        // channel's plan.
        aQuery.id(R.id.btn_popup_buy).text(context.getString(R.string.channel_buy) + " " +
                OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount())).typeface
                (fontSemiBoldCondensed);
        aQuery.id(R.id.btn_popup_close).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.buy_channel_popup_icon).image(imageUrl);
        Button popupClose = (Button) popupView.findViewById(R.id.btn_popup_close);
        popupClose.setOnClickListener(new OZDismissPopupOnClickListener());
        Button popupBuy = (Button) popupView.findViewById(R.id.btn_popup_buy);
        popupBuy.setBackground(new ColorDrawable(brandColor));
        popupBuy.setOnClickListener(new OZBuyChannelOnClickListener());
        RelativeLayout popupBackground = (RelativeLayout) popupView.findViewById(R.id
                .buy_channel_popup_background);
        // Tapping outside the content panel closes the popup like the close button.
        popupBackground.setOnClickListener(new OZDismissPopupOnClickListener());
        // Null on click listener is used to avoid that the background panel is clicked when the user taps the content
        RelativeLayout popupContent = (RelativeLayout) popupView.findViewById(R.id.content);
        popupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing here
            }
        });
    }

    /**
     * Needs popupView, aQuery and hintType set; the four helpers above pick the title, text,
     * button label and icon.
     */
    private void initTutorialHintContent() {
        aQuery.id(R.id.tutorial_hint_popup_title).text(getHintTitle(hintType, context)).typeface
                (fontSemiBoldCondensed);
        // The agreement hint gets clickable link text instead of the plain hint text.
        if (hintType.equals("signup_agreement")) {
            setUserAgreementText();
        } else {
            aQuery.id(R.id.tutorial_popup_text).text(getHintText(hintType, context)).typeface
                    (fontRegularCondensed);
        }
        aQuery.id(R.id.btn_tutorial_popup).text(getHintBtnText(hintType, context)).typeface
                (fontSemiBoldCondensed);
        aQuery.id(R.id.tutorial_popup_icon).image(getHintIcon(hintType, context));
        Button popupClose = (Button) popupView.findViewById(R.id.btn_tutorial_popup);
        popupClose.setOnClickListener(new OZDismissPopupOnClickListener());
        // A "moment" hint reads channel, so a channel must already be set.
        if (hintType.equals("moment")) {
            int brandColor = OZUtils.colorStringToColor(channel.getBrandColor());
            popupClose.setBackground(new ColorDrawable(brandColor));
        }
    }

    /**
     * Returns the window without showing it; clearing hintType makes the close button record no
     * preference.
     */
    public PopupWindow showBuyChannelPopup(Channel channel) {
        this.channel = channel;
        this.hintType = "";
        popupView = inflater.inflate(R.layout.layout_buy_channel, null);
        aQuery = new AQuery(popupView);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color
                .transparent));
        popupWindow.setFocusable(true);
        initBuyChannelContent();
        return popupWindow;
    }

    /**
     * Same as showHintPopup(String) except that it sets the channel and uses the default animation
     * style.
     */
    public PopupWindow showHintPopup(String hintType, Channel ch) {
        this.hintType = hintType;
        channel = ch;
        popupView = inflater.inflate(R.layout.layout_tutorial_hint, null);
        aQuery = new AQuery(popupView);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color
                .transparent));
        popupWindow.setFocusable(true);
        initTutorialHintContent();
        return popupWindow;
    }

    public PopupWindow showHintPopup(String hintType) {
        this.hintType = hintType;
        popupView = inflater.inflate(R.layout.layout_tutorial_hint, null);
        aQuery = new AQuery(popupView);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color
                .transparent));
        popupWindow.setFocusable(true);
        // Only this variant sets the popup animation style.
        popupWindow.setAnimationStyle(R.style.popup_animation);
        initTutorialHintContent();
        return popupWindow;
    }

    /**
     * The two spans cover characters 44 to 61 and 65 to the end of the resource string, so the
     * wording must keep these positions; a string shorter than 61 characters makes setSpan throw.
     * LinkMovementMethod is what makes the spans respond to taps.
     */
    private void setUserAgreementText() {
        String stringText = context.getResources().getString(R.string.user_agreement_text);
        SpannableString userAgreementText = new SpannableString(stringText);
        TextView userAgreementLabel = (TextView) popupView.findViewById(R.id.tutorial_popup_text);
        userAgreementText.setSpan(new OZClickableSpan(context, "https://www.vendor.example/terms"), 44, 61, 0);
        userAgreementText.setSpan(new OZClickableSpan(context, "https://www.vendor.example/privacy"), 65,
                userAgreementText.length(), 0);
        userAgreementLabel.setText(userAgreementText);
        userAgreementLabel.setTypeface(fontRegularCondensed);
        userAgreementLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class OZDismissPopupOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Order matters: store the first-time flag, then post hint events, then dismiss.
            if (!hintType.equals("") && !hintType.equals("signup_agreement")) {
                setPreferences(hintType);
            }
            if (hintType.equals("swipe")) {
                OZApp.get().getEventBus().post(new OZHintEvent());
            }
            // The agreement popup is dismissed before the register event is posted, and dismiss
            // runs again below.
            if (hintType.equals("signup_agreement")) {
                popupWindow.dismiss();
                // Signal that the agreement dialog was confirmed
                OZApp.get().getEventBus().post(new OZRegisterEvent());
            }
            popupWindow.dismiss();
        }
    }

    /**
     * Channel must be Parcelable or the cast throws ClassCastException; FLAG_ACTIVITY_NEW_TASK
     * lets startActivity work when the context is not an Activity, and the popup closes after the
     * launch.
     */
    private class OZBuyChannelOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(context, "Starting subscription process", Toast.LENGTH_SHORT)
                    .show();
            Intent subscriptionActivity = new Intent(context, OZSubscriptionActivity
                    .class);
            subscriptionActivity.putExtra("CHANNEL", (Parcelable) channel);
            subscriptionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(subscriptionActivity);
            popupWindow.dismiss();
        }
    }
}
