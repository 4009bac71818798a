/*
 * Builds a share pop-up on the OZAlertPopupWindow base, with Facebook and Twitter buttons that
 * report clicks to a listener. Callers can switch each button's icon and the main button's look on
 * or off. The constructor inflates the layout, sets the title and text, applies the regular font
 * to both labels and starts with the main button in its off, cancel state. Clicks go to the
 * listener given to setOnClickListener, which must be set before the buttons are pressed.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.eon.R;

/**
 * Pop-up window offering to share to Facebook and Twitter
 *
 */
public class OZSharePopupWindow extends OZAlertPopupWindow {

    private View popupView;
    private Context context;
    private Channel channel;
    private AQuery aQuery;
    private Typeface fontRegular;
    private OnClickListener listener;

    public interface OnClickListener {
        void onFacebookIconClicked();
        void onTwitterIconClicked();
    }

    public OZSharePopupWindow(LayoutInflater inflater, Context context, Channel channel) {
        this.context = context;
        this.channel = channel;

        // The font is loaded from the app's assets, using the path held in a string resource, once
        // per pop-up.
        fontRegular = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                this.context.getString(R.string.font_regular));

        popupView = init(R.layout.share_popup, inflater, context);

        // The AQuery is bound to the pop-up view, so its id lookups select views inside the
        // pop-up.
        aQuery = new AQuery(popupView);

        setTextContent(context.getString(R.string.share_popup_title), context.getString(R.string.share_popup_text));

        initShareToSocialMediaContent();
    }

    private void initShareToSocialMediaContent() {
        // AQuery acts on the last selected view, so each typeface call applies to the label picked
        // by the id call before it.
        aQuery.id(R.id.facebook_label);
        aQuery.typeface(fontRegular);
        aQuery.id(R.id.twitter_label);
        aQuery.typeface(fontRegular);

        popupView.findViewById(R.id.share_facebook).setOnClickListener(new OZShareFacebookOnClickListener());
        popupView.findViewById(R.id.share_twitter).setOnClickListener(new OZShareTwitterOnClickListener());

        updateShareButton(false);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void updateFacebookIcon(boolean on) {
        if (on) {
            aQuery.id(R.id.share_facebook);
            aQuery.image(R.drawable.fb_large_on);
        } else {
            aQuery.id(R.id.share_facebook);
            aQuery.image(R.drawable.fb_large_off);
        }
    }

    public void updateShareButton(boolean on) {
        if (on) {
            // On: confirm label, white text and the channel's branded colours via
            // setBrandedButtons. Off: cancel label and dark grey text on a white background.
            setButtonLabel(context.getString(R.string.share_popup_button_confirm));
            setButtonTextColor(context.getResources().getColor(R.color.white));
            setBrandedButtons(channel);

        } else {
            setButtonLabel(context.getString(R.string.share_popup_button_cancel));
            setButtonTextColor(context.getResources().getColor(R.color.text_dark_gray));
            setButtonBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    public void updateTwitterIcon(boolean on) {
        if (on) {
            aQuery.id(R.id.share_twitter);
            aQuery.image(R.drawable.tw_large_on);
        } else {
            aQuery.id(R.id.share_twitter);
            aQuery.image(R.drawable.tw_large_off);
        }
    }

    private class OZShareFacebookOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so setOnClickListener must have been
            // called before any click.
            listener.onFacebookIconClicked();
        }
    }

    private class OZShareTwitterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            listener.onTwitterIconClicked();
        }
    }
}
